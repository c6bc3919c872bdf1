package com.pririlin.moco360.analytic

import com.google.firebase.analytics.FirebaseAnalytics
import com.pririlin.moco360.AppRun
import com.pririlin.moco360.base.model.DeviceUtils
import com.pririlin.moco360.base.view.WebViewActivity
import com.pririlin.moco360.main.history.Steps
import com.pririlin.moco360.main.view.MainFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Screens, the user's identity and product events reach the analytics SDKs. */
@RunWith(RobolectricTestRunner::class)
class TrackingTest {
    @Test
    fun screensAreReportedAsTheUserMoves() {
        val main = Steps.login(2)
        val connects = Tracked.tenjin.connectCount
        assertTrue(connects > 0)
        Steps.tab(main, MainFragment.Tab.HISTORY)
        assertEquals("History", FirebaseAnalytics.currentScreen)
        assertEquals("History", PulseAnalytics.getInstance().lastScreen)
        Steps.tab(main, MainFragment.Tab.PROFILE)
        Steps.navigateFromProfile(main, "/settings")
        AppRun.next()
        assertEquals("General setting", FirebaseAnalytics.currentScreen)
        // Each screen that comes to the front connects Tenjin again.
        assertTrue(Tracked.tenjin.connectCount > connects)
    }

    @Test
    fun theLoggedInUserIsIdentifiedWithTheirProfile() {
        Steps.login(2)
        assertEquals("2", FirebaseAnalytics.userId)
        assertEquals("2", Tracked.profile("Identity"))
        assertEquals("Android", Tracked.profile("Platform"))
        assertEquals(DeviceUtils.getDeviceLanguageCode(), Tracked.profile("Language"))
        // Ben is a verified man from Great Britain; both properties follow a few seconds after start.
        assertTrue(Tracked.within(6000) { FirebaseAnalytics.USER_PROPERTIES["country_code"] == "GB" })
        assertTrue(Tracked.within(6000) { FirebaseAnalytics.USER_PROPERTIES["verified_gender"] == "male" })
    }

    @Test
    fun productEventsCarryWhatTheAppComputes() {
        val main = Steps.login(2)
        // The app's start is tracked and counted, and so is the first login of the day.
        assertTrue(Tracked.firebase("app_open") != null)
        assertTrue((Tracked.profile("App Opened") as Long) >= 1)
        assertTrue(Tracked.cleverTap("Log In First Time Of The Day") != null)

        Steps.tab(main, MainFragment.Tab.GAMES)
        val game = Tracked.firebase("game_button_clicked")!!
        assertEquals("2", game.getString("userId"))
        assertEquals("MALE", game.getString("user_gender"))
        assertEquals(WebViewActivity::class.java, AppRun.next().javaClass)
    }
}
