// Stand-in for AdMob's RewardedVideoAd (legacy API): every load reports no fill
// (onRewardedVideoAdFailedToLoad(ERROR_CODE_NO_FILL)) on the main looper, so no ad is ever loaded
// and show() has nothing to show.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public final class RewardedVideoAd {
    private RewardedVideoAdListener listener;

    public RewardedVideoAdListener getRewardedVideoAdListener() {
        return listener;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener l) {
        listener = l;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {}

    public void resume(Context context) {}

    public void pause(Context context) {}

    public void destroy(Context context) {}
}
