/*
 * Checks user 1, a verified female idol, on Discover. Here the paid features of the male tests are
 * free or hidden. The top bar shows her gems, and the coins icon opens her gifts web page. The
 * camera switches without a membership offer. The gender filter is absent, and a premium region
 * can be chosen and saved.
 */
package com.pririlin.moco360.main

import android.view.View
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import com.pririlin.moco360.AppRun
import com.pririlin.moco360.R
import com.pririlin.moco360.base.view.WebViewActivity
import com.pririlin.moco360.main.discover.view.RegionalSettingDialog
import com.pririlin.moco360.main.discover.view.RegionalSettingItemListView
import com.pririlin.moco360.rtc.Facing
import com.pririlin.moco360.store.view.MembershipDialog
import com.twilio.video.VideoView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A verified female idol (Anna, user 1) on Discover: features are free for her. */
@RunWith(RobolectricTestRunner::class)
class VerifiedFemaleMainTest {
    @Test
    fun topBarShowsHerGemsAndOpensHerGiftsPage() {
        val main = MainRun.main(1)
        // For her, the top bar counter shows the server's gems_available instead of coin_amount.
        assertEquals(MainRun.me(1)["extension"].asJsonObject["gems_available"].asString, MainRun.topBar(main).tvCoinsNumber.text.toString())
        MainRun.topBar(main).ivCoins.performClick()
        val page = AppRun.next() as WebViewActivity
        val url = shadowOf(page.findViewById<WebView>(R.id.wvWebView)).lastLoadedUrl
        // The token is the first query parameter of the gifts page.
        assertTrue(url.startsWith("https://api.example/app/gifts?token="))
        val token = url.substringAfter("token=").substringBefore('&')
        assertEquals(1, MainRun.call("GET", "pulse/v1/user/me", token).getAsJsonObject("data")["id"].asInt)
    }

    @Test
    fun sheSwitchesTheCameraWithoutPaying() {
        // Cameras are added before the screen opens, so that both a back and a front camera exist
        // to switch between.
        MainRun.addCameras()
        val main = MainRun.main(1)
        MainRun.grantPermissions(main)
        MainRun.click(main, R.id.ivSwitchCamera)
        // The switch completes asynchronously, so the test waits for the back camera for up to 10
        // seconds.
        assertTrue(MainRun.until { main.rtcClient.cameraSetting.cameraSource == Facing.BACK })
        // The back camera's preview is not mirrored.
        assertFalse(main.findViewById<VideoView>(R.id.vvDiscover).mirror)
        assertTrue(MainRun.dialogs().none { it is MembershipDialog })
    }

    @Test
    fun sheChoosesAPremiumRegionAndHasNoGenderFilter() {
        val main = MainRun.main(1)
        // The gender filter button is hidden for her.
        assertFalse(main.findViewById<View>(R.id.btnGender).isShown)
        MainRun.click(main, R.id.btnRegion)
        val dialog = MainRun.dialog<RegionalSettingDialog>()
        val rows = dialog.findViewById<RecyclerView>(R.id.rvRegional)!!.let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) as RegionalSettingItemListView } }
        val europe = rows.first { it.tvCountryName!!.text == "Europe" }
        // No row shows the free label for her.
        assertTrue(rows.none { it.tvFree!!.isShown })
        europe.lnRoot!!.performClick()
        dialog.findViewById<View>(R.id.btnPositive)!!.performClick()
        // The saved region is the premium one she tapped, with no membership dialog in between.
        assertEquals("Europe", MainRun.pref.setting.settingRegional!!.name)
    }
}
