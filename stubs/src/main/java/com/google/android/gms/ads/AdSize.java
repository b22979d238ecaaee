// Stand-in for Google Mobile Ads (not served by any registry here): only the members this app calls.
package com.google.android.gms.ads;

import android.content.Context;

/** A banner size. */
public class AdSize {
    private AdSize() {
    }

    /** An anchored adaptive banner for the given width in dp. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }
}
