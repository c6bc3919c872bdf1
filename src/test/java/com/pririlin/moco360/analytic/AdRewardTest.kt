package com.pririlin.moco360.analytic

import android.view.View
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.pririlin.moco360.AppRun
import com.pririlin.moco360.R
import com.pririlin.moco360.base.view.AdRewardDialog
import com.pririlin.moco360.main.history.Steps
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Rewarded videos for free coins. Nothing in the app opens AdRewardDialog, so it opens
 * the way its constructor asks, on the main screen, with the reward offers the app loads
 * (getRewardList) and the app's payout (rewardForUser) for each video watched.
 */
@RunWith(RobolectricTestRunner::class)
class AdRewardTest {
    @Test
    fun watchingARewardedVideoPaysTheRewardOffer() {
        val main = Steps.login(4)
        val vm = main.mViewModel
        vm.getRewardList()
        AppRun.settle()
        vm.appShareData.rewardList = vm.getRewardListObserver.value!!.model!!.data!!
        assertEquals(1, vm.appShareData.rewardList.size)
        val coins = Steps.server.state().coins(4)
        val dialog = AdRewardDialog(main, vm.appSharedPref, vm.appShareData, vm.adManager, { vm.rewardForUser(it) }, {})

        // No video to show yet: the button waits.
        dialog.show()
        AppRun.settle()
        val button = dialog.findViewById<View>(R.id.btnWatchAdd)!!
        assertEquals(listOf("20 coins", "Loading…"), Steps.dialogTexts())
        assertFalse(button.isEnabled)
        dialog.dismiss()

        RewardedVideoAd.setFill(true)
        dialog.show()
        AppRun.settle()
        assertEquals(listOf("20 coins", "Watch an ad (1 left)"), Steps.dialogTexts())
        button.performClick()
        AppRun.settle()
        assertEquals(coins + 20, Steps.server.state().coins(4))
        assertEquals(listOf("You received 20 coins"), Steps.toast())
        // That was the last reward: the dialog has closed, and the offer is used up.
        assertFalse(dialog.isShowing)
        val offers = Steps.call(4, "GET", "/pulse/v1/user/offer?type=2")["data"].asJsonArray
        assertTrue(offers.all { it.asJsonObject["status"].asInt == 2 })
    }
}
