/*
 * Sends fixed-name coupon and reward-store events with a null property bundle. trackRedeemRequest
 * and trackRewardStoreOpen pass FIREBASE as their only target type; the other five pass none and
 * use the two-argument track overload.
 */
package com.pririlin.moco360.analytic

object RewardAnalytic : BaseAnalytic() {

    fun trackRedeemSuccess(){
        mAnalytics.track("coupon_redeem_success", null)
    }

    fun trackRedeemFail(){
        mAnalytics.track("coupon_redeem_fail", null)
    }

    fun trackRedeemFirstRequest(){
        mAnalytics.track("first_coupon_request", null)
    }

    fun trackRedeemRequest(){
        mAnalytics.track("coupon_request", null, PulseAnalytics.Type.FIREBASE)
    }

    fun trackRewardStoreOpen(){
        mAnalytics.track("coupon_store_open", null, PulseAnalytics.Type.FIREBASE)
    }

    fun trackRewardStoreFirstOpen(){
        mAnalytics.track("first_coupon_store_open", null)
    }

    fun trackRewardAvailableToRedeem(){
        mAnalytics.track("minimum_coin_reward_noti", null)
    }

}
