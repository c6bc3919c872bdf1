package com.pririlin.moco360.login

import android.app.Activity
import android.view.View
import com.google.android.play.core.appupdate.TestAppUpdates
import com.pririlin.moco360.AppRun
import com.pririlin.moco360.base.model.HttpRequestInterceptor
import com.pririlin.moco360.login.view.LoginActivity
import com.pririlin.moco360.splash.view.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The store offers an update when the app starts, and the update is mandatory. */
@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Starts the app from the launcher while the store offers an update; the user answers the
     * Play update screen the splash starts, and the system hands the answer back to the splash.
     */
    private fun answerUpdate(answer: (Activity) -> Unit): Activity {
        TestAppUpdates.offer(2)
        HttpRequestInterceptor.instance.setBaseUrl(AppRun.serverUrl)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        AppRun.settle()
        val request = shadowOf(app).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val screen = Robolectric.buildActivity(Class.forName(request.component!!.className) as Class<Activity>, request).setup().get()
        assertTrue(AppRun.texts(screen).contains("Update"))
        answer(screen)
        assertTrue(screen.isFinishing)
        shadowOf(splash).receiveResult(request, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        AppRun.settle()
        return splash
    }

    @Test
    fun cancellingTheUpdateClosesTheApp() {
        assertTrue(answerUpdate { it.onBackPressed() }.isFinishing)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun installingTheUpdateRestartsTheAppAtLogin() {
        answerUpdate { it.findViewById<View>(android.R.id.button1).performClick() }
        assertEquals(LoginActivity::class.java, LoginRun.nextScreen().let { if (it is SplashActivity) LoginRun.nextScreen() else it }.javaClass)
    }
}
