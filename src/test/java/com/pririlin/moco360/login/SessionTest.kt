package com.pririlin.moco360.login

import android.view.View
import com.pririlin.moco360.AppRun
import com.pririlin.moco360.R
import com.pririlin.moco360.login.view.LoginActivity
import com.pririlin.moco360.main.view.MainActivity
import com.pririlin.moco360.main.view.MainFragment
import com.pririlin.moco360.profile.Steps
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The start and the session of a user who has logged in (user 4). */
@RunWith(RobolectricTestRunner::class)
class SessionTest {
    @Test
    fun loggedInUserStartsStraightAtMain() {
        LoginRun.loginAs(4)
        assertEquals(MainActivity::class.java, LoginRun.start().javaClass)
    }

    @Test
    fun rejectedApiTokenIsRefreshedSilently() {
        LoginRun.loginAs(4)
        val old = LoginRun.pref.apiToken
        // The backend no longer takes the token, as once it has expired.
        LoginRun.call("POST", "pulse/v1/user/logout", old, "{}")
        assertEquals(MainActivity::class.java, LoginRun.start().javaClass)
        val new = LoginRun.pref.apiToken
        assertNotEquals(old, new)
        assertEquals(4L, LoginRun.call("GET", "pulse/v1/user/me", new).getAsJsonObject("data")["id"].asLong)
    }

    @Test
    fun expiredSessionSendsTheUserBackToLogin() {
        LoginRun.loginAs(4)
        // Neither token is taken any more, so the refresh fails too.
        LoginRun.call("POST", "pulse/v1/user/logout", LoginRun.pref.apiToken, "{}")
        LoginRun.call("POST", "auth/v1/pulse/token", null, """{"grant_type":"refresh_token","refresh_token":"${LoginRun.pref.refreshToken}"}""")
        // The splash opens login after its usual delay.
        assertEquals(LoginActivity::class.java, LoginRun.start().javaClass)
    }

    @Test
    fun sessionEndedByTheBackendSignsTheUserOutAtLogin() {
        LoginRun.loginAs(4)
        Steps.tab(MainFragment.Tab.PROFILE.value)
        val settings = Steps.navigate("/settings")
        AppRun.server.state().endSessions(4)
        // The user turns notifications off; the backend answers with the urgent error.
        settings.findViewById<View>(R.id.scNotification).performClick()
        AppRun.settle()
        Steps.tap(R.id.btnPositive)
        val message = "Your session has ended. Please log in again."
        LoginRun.until { AppRun.texts().contains(message) }
        assertTrue(AppRun.texts().contains(message))
        assertEquals(LoginActivity::class.java, Steps.tap(R.id.btnPositive).javaClass)
        assertEquals("", LoginRun.pref.apiToken)
    }
}
