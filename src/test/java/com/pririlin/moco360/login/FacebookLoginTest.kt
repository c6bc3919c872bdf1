/*
 * Signs up a new user with the Facebook button and checks the result. clickForResult plays the
 * system's part for the sign-in screen, the app then routes to welcome, and the backend is read
 * with the stored API token.
 */
package com.pririlin.moco360.login

import com.pririlin.moco360.R
import com.pririlin.moco360.welcome.view.WelcomeActivity
import com.pririlin.socialmedia.model.LoginType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A new user signs up with Facebook. */
@RunWith(RobolectricTestRunner::class)
class FacebookLoginTest {
    @Test
    fun facebookLoginSignsUpANewUserAtWelcome() {
        val login = LoginRun.start()
        LoginRun.clickForResult(login, R.id.btnLoginFacebook)
        assertEquals(WelcomeActivity::class.java, LoginRun.nextScreen().javaClass)
        val me = LoginRun.call("GET", "pulse/v1/user/me", LoginRun.pref.apiToken).getAsJsonObject("data")
        // The new account is not active yet, and the stored login type is FACEBOOK.
        assertFalse(me["is_active"].asBoolean)
        assertEquals(LoginType.FACEBOOK.toString(), LoginRun.pref.loginType)
    }
}
