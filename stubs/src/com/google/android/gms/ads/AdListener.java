// Stand-in for the Google Mobile Ads SDK, which would reach Google's ad servers: no ad service
// can be had here, so every ad request fails and the app hides the slot, its designed path.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
