// Stand-in for AdMob's RewardedVideoAd (legacy API): a load reports no fill
// (onRewardedVideoAdFailedToLoad(ERROR_CODE_NO_FILL)) on the main looper unless a test has called
// setFill(true): then the load succeeds and show() plays the video to its end, pays out one
// reward and closes (opened, started, completed, rewarded, closed).
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public final class RewardedVideoAd {
    private static volatile boolean fill;

    private RewardedVideoAdListener listener;
    private boolean loaded;

    /** For tests: whether the ad network has a rewarded video for the next loads (none by default). */
    public static void setFill(boolean hasAd) {
        fill = hasAd;
    }

    public RewardedVideoAdListener getRewardedVideoAdListener() {
        return listener;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener l) {
        listener = l;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        post(() -> {
            loaded = fill;
            if (listener == null) return;
            if (loaded) listener.onRewardedVideoAdLoaded();
            else listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        post(() -> {
            if (listener == null) return;
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoStarted();
            listener.onRewardedVideoCompleted();
            listener.onRewarded(new RewardItem() {
                @Override public String getType() { return "coins"; }
                @Override public int getAmount() { return 1; }
            });
            listener.onRewardedVideoAdClosed();
        });
    }

    public void resume(Context context) {}

    public void pause(Context context) {}

    public void destroy(Context context) {}

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
