// Stand-in for Facebook Audience Network's interstitial (com.facebook.ads.InterstitialAd): no ad
// server is reached, so a load reports no fill (onError with AdError.NO_FILL, posted on the main
// looper) unless a test has called setFill(true): then the load succeeds (onAdLoaded) and show()
// displays the ad, which the user then closes (onInterstitialDisplayed, onInterstitialDismissed).
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private static volatile boolean fill;
    private static volatile int shown;

    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    /** For tests: whether the ad network has an ad for the next loads (none by default). */
    public static void setFill(boolean hasAd) {
        fill = hasAd;
    }

    /** For tests: how many interstitials were shown in this process. */
    public static int getShownCount() {
        return shown;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialAdLoadConfigBuilder();
    }

    public void loadAd(InterstitialLoadAdConfig config) {
        listener = config.listener;
        post(() -> {
            loaded = fill;
            if (listener == null) return;
            if (loaded) listener.onAdLoaded(this);
            else listener.onError(this, AdError.NO_FILL);
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        return false;
    }

    /** Shows a loaded ad once; the user closes it. */
    public boolean show() {
        if (!loaded) return false;
        loaded = false;
        shown++;
        post(() -> {
            if (listener == null) return;
            listener.onInterstitialDisplayed(this);
            listener.onLoggingImpression(this);
            listener.onInterstitialDismissed(this);
        });
        return true;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** The listener given here reaches the ad only with a load of the built config. */
    public static class InterstitialAdLoadConfigBuilder {
        private InterstitialAdListener listener;

        public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener adListener) {
            listener = adListener;
            return this;
        }

        public InterstitialLoadAdConfig build() {
            return new InterstitialLoadAdConfig(listener);
        }
    }

    public static class InterstitialLoadAdConfig {
        private final InterstitialAdListener listener;

        private InterstitialLoadAdConfig(InterstitialAdListener listener) {
            this.listener = listener;
        }
    }
}
