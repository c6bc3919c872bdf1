package com.pririlin.moco360.setting

import com.pririlin.moco360.AppRun
import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.AppSharedPreference
import com.pririlin.moco360.login.LoginRun
import com.pririlin.moco360.login.view.LoginActivity
import com.pririlin.moco360.profile.Steps
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sdk.chat.core.dao.ChatStore

/** Logging out from the settings. */
@RunWith(RobolectricTestRunner::class)
class LogoutTest {
    @Test
    fun logOutEndsTheSessionAndShowsLogin() {
        val prefs = AppSharedPreference.getInstance(RuntimeEnvironment.getApplication())
        Steps.loginAs(4)
        val token = prefs.apiToken
        Steps.tab(4)
        Steps.navigate("/settings")
        Steps.tap(R.id.tvLogout)
        assertTrue(AppRun.texts().contains("Log out?"))
        assertTrue(Steps.tap(R.id.btnPositive) is LoginActivity)

        // The chat session is closed and nothing of the user is kept.
        assertNull(ChatStore.current())
        assertEquals("", prefs.apiToken)
        assertNull(prefs.userModel)
        // The backend no longer takes the session's token.
        assertEquals(202, LoginRun.call("GET", "pulse/v1/user/me", token).getAsJsonObject("error")["code"].asInt)
        // The next start goes to the login screen.
        assertTrue(AppRun.launch() is LoginActivity)
    }
}
