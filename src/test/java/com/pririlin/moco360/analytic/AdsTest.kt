package com.pririlin.moco360.analytic

import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.InterstitialAd
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.ironsource.mediationsdk.IronSource
import com.pririlin.moco360.AppRun
import com.pririlin.moco360.R
import com.pririlin.moco360.base.view.NonSwipeableViewPager
import com.pririlin.moco360.main.history.Steps
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The ad SDKs start with the app, and an interstitial shows between searches. */
@RunWith(RobolectricTestRunner::class)
class AdsTest {
    @Test
    fun adSdksStartWithTheUserAndFollowTheScreenInFront() {
        val main = Steps.login(2)
        assertTrue(AudienceNetworkAds.isInitialized())
        assertEquals(main.getString(R.string.iron_source_app_key), IronSource.getAppKey())
        assertEquals("2", IronSource.getUserId())
        assertEquals(main, IronSource.getResumedActivity())
        Steps.navigateFromProfile(main, "/settings")
        assertEquals(AppRun.next(), IronSource.getResumedActivity())
    }

    @Test
    fun everySecondSearchShowsAnInterstitialOnceOneIsLoaded() {
        // The console turns the ads on; at first the ad network has none.
        FirebaseRemoteConfig.publish("discover_search_ad_enabled", "true")
        InterstitialAd.setFill(false)
        val main = Steps.login(2)
        val pager = main.findViewById<NonSwipeableViewPager>(R.id.vpSwipe)!!
        fun swipe() {
            // A swipe from the main page opens the search; a swipe past it asks for the next one.
            pager.currentItem = if (pager.currentItem == 0) 1 else 2
            AppRun.settle(1000)
        }
        val shown = InterstitialAd.getShownCount()
        swipe()
        swipe()
        // The second search was due an ad, but none loaded: the search went on, and the next
        // search is due one again.
        assertEquals(shown, InterstitialAd.getShownCount())
        assertFalse(main.mIsAdShowing)

        InterstitialAd.setFill(true)
        swipe()
        assertEquals(shown, InterstitialAd.getShownCount())
        swipe()
        assertEquals(shown + 1, InterstitialAd.getShownCount())
        // The ad was watched to its end, and the search went on.
        assertFalse(main.mIsAdShowing)
        assertEquals(1L, Tracked.profile("Amount Of Ads watched"))
        pager.currentItem = 0
        AppRun.settle()
    }
}
