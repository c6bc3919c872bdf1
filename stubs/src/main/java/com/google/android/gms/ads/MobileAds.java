// Stand-in for the legacy Google Mobile Ads SDK (AdMob, play-services-ads 19 and earlier):
// initialisation does nothing and the rewarded video ad is one per process. No ad ever fills.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public final class MobileAds {
    private static final RewardedVideoAd REWARDED = new RewardedVideoAd();

    private MobileAds() {}

    public static void initialize(Context context, String applicationCode) {}

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return REWARDED;
    }
}
