/*
 * Tracks a counter that decides when an ad is shown: shouldShowAd is true only while the count
 * equals mShowAdValue, and checkForResetting sets the count back to zero once it reaches
 * mResetValue. Callers step the count, then check it; with the defaults 2 and 3, counts 1, 2, 3
 * show the ad at 2 and reset at 3.
 */
package com.pririlin.moco360.main.model

import com.pririlin.ad.AdType
import com.pririlin.moco360.base.model.Logger

class MainShowingAdPattern(private var mShowAdValue: Int = 2, private var mResetValue: Int = 3) {
    private var mCount: Int = 0

    private var mAdType: AdType = AdType.FacebookAudienceNetwork
    fun getAdType(): AdType {
        return mAdType
    }

    init {
        // A show value above the reset value could never be reached, so update(2, 3) restores the
        // defaults.
        if (mShowAdValue > mResetValue) {
            update(2, 3)
        }
        Logger.d("MainShowingAdPattern -> init-> ShowAdValue: $mShowAdValue, ResetValue: $mResetValue")
    }

    private fun changeAdType() {
        mAdType = AdType.FacebookAudienceNetwork
        Logger.d("MainShowingAdPattern -> changeAdType -> New AdType: $mAdType")
    }

    private fun resetCount() {
        mCount = 0
        Logger.d("MainShowingAdPattern -> resetCount -> Reset count: $mCount")
    }

    fun update(showAdValue: Int, resetValue: Int) {
        // Such a pair is dropped silently, and the previous values stay in place.
        if (showAdValue > resetValue) {
            return
        }
        mShowAdValue = showAdValue
        mResetValue = resetValue
        Logger.d("MainShowingAdPattern -> update-> ShowAdValue: $mShowAdValue, ResetValue: $mResetValue")
    }

    fun increaseCount() {
        mCount += 1
        Logger.d("MainShowingAdPattern -> increaseCount -> Count: $mCount")
    }

    fun decreaseCount() {
        mCount -= 1
        Logger.d("MainShowingAdPattern -> decreaseCount -> Count: $mCount")
    }

    fun checkForResetting() {
        if (mCount >= mResetValue) {
            resetCount()
            changeAdType()
        }
    }

    fun shouldShowAd(): Boolean {
        return mCount == mShowAdValue
    }
}
