/*
 * Robolectric tests for the general settings screen, opened from Flutter's settings route as user
 * 2. They cover the version label, the notification switch and its confirm dialog, the
 * blocked-users list and a blocked user's profile, the web pages behind three rows, and the
 * rate-app link. State the app saves is checked against the backend through Steps.api, which makes
 * its own login, so the checks do not use the app's session. Links that leave the app go through
 * Steps.tapOut, which returns the started intent instead of following it.
 */
package com.pririlin.moco360.setting

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.pririlin.moco360.AppRun
import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.AppSharedPreference
import com.pririlin.moco360.base.view.WebViewActivity
import com.pririlin.moco360.main.friend.view.BlockedUserActivity
import com.pririlin.moco360.profile.Steps
import com.pririlin.moco360.profile.view.ProfileActivity
import com.pririlin.moco360.setting.view.GeneralActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** General settings: notifications, blocked users, web pages, rating. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Each test starts with a fresh login as user 2 and a tap on the bottom-bar child at index 4;
     * Steps.navigate returns the screen the settings route started.
     */
    private fun settings(): Activity {
        Steps.loginAs(2)
        Steps.tab(4)
        return Steps.navigate("/settings")
    }

    /**
     * The blocks user 2 has made, as listed by the server.
     */
    private fun blocks() = Steps.api("GET", "pulse/v1/user/block", 2).getAsJsonArray("data")

    @Test
    fun settingsShowTheAppVersion() {
        val settings = settings()
        assertTrue(settings is GeneralActivity)
        val version = settings.findViewById<TextView>(R.id.tvAppVersion).text.toString()
        // The date in brackets is matched only by its digit shape, so the test holds whatever
        // build date is printed.
        assertTrue(version, version.matches(Regex("""Version 1\.10\.2-3074 \(\d\d/\d\d/\d{4}\)""")))
    }

    @Test
    fun notificationsTurnedOffAreSavedOnTheServer() {
        val settings = settings()
        val switch = settings.findViewById<SwitchCompat>(R.id.scNotification)
        // The switch starts on; the first click turns it off and shows a confirm dialog, which
        // needs a settle to appear.
        assertTrue(switch.isChecked)
        switch.performClick()
        AppRun.settle()
        assertTrue(AppRun.texts().contains("Notifications turned off"))
        Steps.tap(R.id.btnPositive)
        assertFalse(Steps.api("GET", "pulse/v1/user/me", 2).getAsJsonObject("data")["is_notification_received"].asBoolean)
        // Turning notifications off is saved both on the server and in the user model kept in
        // AppSharedPreference.
        assertFalse(AppSharedPreference.getInstance(app).userModel!!.isNotificationReceived)
        // A second click, once confirmed, turns it back on the server.
        switch.performClick()
        AppRun.settle()
        Steps.tap(R.id.btnPositive)
        assertTrue(Steps.api("GET", "pulse/v1/user/me", 2).getAsJsonObject("data")["is_notification_received"].asBoolean)
    }

    @Test
    fun blockedUsersAreListedAndUnblocked() {
        // Ben blocked Chloe.
        Steps.api("POST", "pulse/v1/user/block", 2, """{"blocked_user_id":3}""")
        settings()
        val list = Steps.tap(R.id.tvBlockedUsers)
        assertTrue(list is BlockedUserActivity)
        // The title carries the number of blocked users; with none left it reads as the title plus
        // a trailing space, as the next check expects.
        assertEquals("Blocked users (1)", list.findViewById<TextView>(R.id.tvBlockedUsersTitle).text.toString())
        assertTrue(AppRun.texts().toString(), AppRun.texts().any { it.contains("Chloe") })
        Steps.tap(R.id.btnUnblock)
        assertEquals("Blocked users ", list.findViewById<TextView>(R.id.tvBlockedUsersTitle).text.toString())
        assertTrue(AppRun.texts().none { it.contains("Chloe") })
        // The server's list is empty too, so the unblock reached the backend and not just the
        // screen.
        assertEquals(0, blocks().size())
    }

    @Test
    fun aBlockedUsersProfileOffersUnblock() {
        Steps.api("POST", "pulse/v1/user/block", 2, """{"blocked_user_id":4}""")
        settings()
        Steps.tap(R.id.tvBlockedUsers)
        // The row text is taken from the screen as shown, then tapped by that exact text.
        val profile = AppRun.texts().first { it.contains("David") }.let { Steps.tapText(it) }
        assertTrue(profile is ProfileActivity)
        // While the user is blocked, add-friend is hidden; after the unblock is confirmed it is
        // shown again.
        assertTrue(profile.findViewById<View>(R.id.btnAddFriend).visibility != View.VISIBLE)
        Steps.tap(R.id.ivMoreAction)
        Steps.tap(R.id.btnUnblock)
        assertTrue(AppRun.texts().toString(), AppRun.texts().contains(app.getString(R.string.msg_unblock_user)))
        Steps.tap(R.id.btnPositive)
        assertEquals(0, blocks().size())
        assertEquals(View.VISIBLE, profile.findViewById<View>(R.id.btnAddFriend).visibility)
    }

    @Test
    fun aboutFaqAndTermsOpenTheirPages() {
        settings()
        // Each row is paired with a page path, and the loaded URL must end with the is-app query
        // flag.
        for ((row, page) in listOf(R.id.tvAboutPulse to "about", R.id.tvFAQs to "help", R.id.tvTermsAndConditions to "terms")) {
            val web = Steps.tap(row)
            assertTrue(web is WebViewActivity)
            assertEquals("https://app-portal.example/$page?is-app=true", shadowOf(web.findViewById<WebView>(R.id.wvWebView)).lastLoadedUrl)
            // Finishing the web screen returns to settings, so the next row can be tapped there.
            web.finish()
        }
    }

    @Test
    fun rateTheAppOpensTheStoreListing() {
        settings()
        // Robolectric does not check by default whether an activity resolves, so the market intent
        // is recorded as started.
        val store = Steps.tapOut(R.id.tvReviewApp)
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=${app.packageName}", store.dataString)
    }

    @Test
    fun withoutAStoreAppRatingOpensTheWebPage() {
        settings()
        // This phone has a browser but no store app.
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=${app.packageName}"))
        // Only the web intent resolves, here to a made-up browser activity.
        shadowOf(app.packageManager).addResolveInfoForIntent(web, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" }
        })
        // With checking on, starting an intent that no activity resolves fails, so the market
        // intent cannot start and the web intent is what gets recorded.
        shadowOf(app).checkActivities(true)
        try {
            assertEquals(web.dataString, Steps.tapOut(R.id.tvReviewApp).dataString)
        } finally {
            // Placed in finally, so checking is turned off again even when the assertion fails.
            shadowOf(app).checkActivities(false)
        }
    }
}
