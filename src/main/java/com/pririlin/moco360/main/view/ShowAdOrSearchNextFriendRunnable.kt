/*
 * Shows an ad of the type the activity's ad pattern picks, then searches for the next friend
 * whether the ad closes or fails to load.
 */
package com.pririlin.moco360.main.view

import com.pririlin.ad.AdType
import com.pririlin.ad.OnAdListener
import com.pririlin.moco360.analytic.UserAnalytic

internal class ShowAdOrSearchNextFriendRunnable(private val activity : MainActivity)
    : Runnable {

    override fun run() {
        activity.mViewModel.adManager.show(activity.mMainShowingAdPattern.getAdType(), object : OnAdListener {
            override fun onAdClose(adType: AdType, adId: String?, adPlacement: String?, adLander: String?) {
                // Clears the showing flag and registers user interaction before moving on; only a
                // closed ad is counted as successfully watched.
                activity.mIsAdShowing = false
                activity.onUserInteraction()

                activity.searchNextFriend()

                UserAnalytic.increaseAdsWatchSuccessful()
            }

            override fun onAdClick(adType: AdType, adId: String?, adPlacement: String?, adLander: String?) {
                // ignore
            }

            override fun onAdFailedToLoad(adType: AdType, errorMsg: String) {
                activity.mIsAdShowing = false

                // Unlike the close path, this also calls decreaseCount on the ad pattern.
                activity.mMainShowingAdPattern.decreaseCount()
                activity.searchNextFriend()
            }
        })
    }
}
