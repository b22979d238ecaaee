// Stand-in for Google Mobile Ads (not served by any registry here): only the members this app calls.
package com.google.android.gms.ads;

/** An ad request. */
public class AdRequest {
    /** What a load without a network fails with. */
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
