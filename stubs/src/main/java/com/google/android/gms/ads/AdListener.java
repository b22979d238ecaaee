// Stand-in for Google Mobile Ads (not served by any registry here): only the members this app calls.
package com.google.android.gms.ads;

/** Receives an ad's events; every callback does nothing unless overridden. */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
