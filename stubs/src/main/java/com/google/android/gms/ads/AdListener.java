// Stand-in for AdMob's AdListener (legacy API): the callbacks an interstitial reports through.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {}

    public void onAdFailedToLoad(int errorCode) {}

    public void onAdLoaded() {}

    public void onAdClicked() {}
}
