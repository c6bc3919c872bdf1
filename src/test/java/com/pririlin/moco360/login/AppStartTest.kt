/*
 * Exercises a start on a phone with no one logged in. The launcher leads through the splash to
 * login, after the start-up has cached a Flutter engine, created a notification channel and logged
 * analytics. Other tests check that the splash recovers from a failed load, counts an app-link
 * open and handles a call notification. starts lives in the companion object, so it is shared by
 * every instance of the class. It goes up before each test and is compared with the number of
 * recorded APP_OPEN events.
 */
package com.pririlin.moco360.login

import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.google.firebase.analytics.FirebaseAnalytics
import com.pririlin.moco360.AppRun
import com.pririlin.moco360.R
import com.pririlin.moco360.analytic.EventName
import com.pririlin.moco360.base.model.HttpRequestInterceptor
import com.pririlin.moco360.login.view.LoginActivity
import com.pririlin.moco360.profile.Steps
import com.pririlin.moco360.splash.view.SplashActivity
import io.flutter.embedding.engine.FlutterEngineCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The app's start on a phone that has not logged in. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Counts the recorded analytics entries whose key equals the given event name.
     */
    private fun opens(event: String) = FirebaseAnalytics.EVENTS.count { it.key == event }

    /** Each test starts the app's process once. */
    @Before
    fun countStart() { starts++ }

    companion object { private var starts = 0 }

    @Test
    fun startUpPreparesTheAppBeforeItsFirstScreen() {
        assertEquals(LoginActivity::class.java, LoginRun.start().javaClass)
        assertNotNull(FlutterEngineCache.getInstance().get(app.getString(R.string.flutter_engine_id)))
        assertNotNull(app.getSystemService(NotificationManager::class.java).getNotificationChannel("CT Channel"))
        // If this test runs third, for example, starts is 3 and exactly three APP_OPEN events must
        // have been logged.
        assertEquals(starts, opens(EventName.APP_OPEN))
    }

    @Test
    fun startChecksForAnUpdateThenLoadsSettingsAndRoutesToLogin() {
        assertEquals(LoginActivity::class.java, LoginRun.start().javaClass)
        // The bonus amount comes from the settings the splash loads before routing to login.
        assertEquals(100, LoginRun.pref.setting.settingModel!!.maleWelcomeBonusAmount)
    }

    @Test
    fun failedLoadOffersRetryThenGoesOn() {
        LoginRun.start()
        // No server answers on port 1.
        HttpRequestInterceptor.instance.setBaseUrl("http://127.0.0.1:1/")
        // With the base URL on a port where no server answers, the splash's data load fails.
        val splash = AppRun.follow(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        assertEquals(SplashActivity::class.java, splash.javaClass)
        val failed = app.getString(R.string.msg_loading_needed_data_failed)
        // The failure arrives off the main thread, so this polls for the message for up to 10 s.
        LoginRun.until { AppRun.texts().contains(failed) }
        assertTrue(AppRun.texts().contains(failed))
        // The URL is restored before Retry, so the second load reaches the backend and the splash
        // goes on to login.
        HttpRequestInterceptor.instance.setBaseUrl(AppRun.serverUrl)
        AppRun.dialog!!.findViewById<View>(R.id.btnPositive).performClick()
        assertEquals(LoginActivity::class.java, LoginRun.nextScreen().javaClass)
    }

    @Test
    fun facebookAppLinkOpenIsCountedThenStartsAsUsual() {
        LoginRun.start()
        val before = opens(EventName.OPEN_FROM_FB_APP_LINK)
        // The link Facebook opens: the app's scheme and host, with its app link data.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("pulse://fb.applink"))
            .putExtra("al_applink_data", Bundle().apply { putString("target_url", "https://fb.example/pulse") })
        // Looks up the manifest entry that handles the link; setting that class on the intent lets
        // start follow it like a launcher start.
        val target = app.packageManager.resolveActivity(link, 0)!!.activityInfo
        assertEquals(LoginActivity::class.java, LoginRun.start(link.setClassName(target.packageName, target.name)).javaClass)
        // The link start adds exactly one OPEN_FROM_FB_APP_LINK event.
        assertEquals(before + 1, opens(EventName.OPEN_FROM_FB_APP_LINK))
    }

    @Test
    fun aCallNotificationShowsTheExpiredSessionThenLogin() {
        // The tray hands a call push's data to the launcher screen.
        val call = app.packageManager.getLaunchIntentForPackage(app.packageName)!!.putExtra("type", 6).putExtra("id", 7L)
        assertEquals(SplashActivity::class.java, AppRun.follow(call).javaClass)
        // With no one logged in, the splash answers the pushed data with the session-expired
        // dialog, and its positive button opens login.
        assertTrue(AppRun.texts().contains(app.getString(R.string.lb_session_has_expired)))
        assertEquals(LoginActivity::class.java, Steps.tap(R.id.btnPositive).javaClass)
    }
}
