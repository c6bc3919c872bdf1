/*
 * Adds two read-only checks on the stored user model to the video chat view model, so the discover
 * screen can show female-only UI and the reward-redeem hint.
 */
package com.pririlin.moco360.main.discover.viewmodel

import android.view.View

import com.pririlin.moco360.base.view.Moco360Application

class DiscoverViewModel : DirectVideoChatViewModel() {
    init {
        Moco360Application.applicationComponent.inject(this)
    }

    /**
     * A missing user model counts as not female, so the result is GONE.
     */
    fun getFemaleVisibility() : Int{
        val userModel = appSharedPref.userModel
        val isFemale = userModel != null && userModel.isVerifiedFemale

        return if (isFemale)
             View.VISIBLE
        else View.GONE
    }
    /**
     * True only for a verified female with at least 5000 coins: 5000 passes, while 4999 or a
     * missing user model gives false.
     */
    fun isShowRewardAvailableToRedeemForFemale() : Boolean{
        val userModelForReward = appSharedPref.userModel
        return  userModelForReward != null && userModelForReward.isVerifiedFemale && userModelForReward.coinAmount >= 5000
    }
}
