/* Stand-in for AdMob's AdListener: the callbacks that the app overrides. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
