// Stand-in for AdMob's RewardItem (legacy API): what a watched rewarded video pays out.
package com.google.android.gms.ads.reward;

public interface RewardItem {
    String getType();

    int getAmount();
}
