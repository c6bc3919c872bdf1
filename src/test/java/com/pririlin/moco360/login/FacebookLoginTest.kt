package com.pririlin.moco360.login

import com.pririlin.moco360.AppRun
import com.pririlin.moco360.R
import com.pririlin.moco360.welcome.view.WelcomeActivity
import com.pririlin.socialmedia.model.LoginType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FacebookLoginTest {
    @Test
    fun facebookLoginSignsUpANewUserAtWelcome() {
        val login = AppRun.launch()
        LoginRun.clickForResult(login, R.id.btnLoginFacebook)
        assertEquals(WelcomeActivity::class.java, LoginRun.nextScreen().javaClass)
        val me = LoginRun.call("GET", "pulse/v1/user/me", LoginRun.pref.apiToken).getAsJsonObject("data")
        println("ME: $me")
        assertFalse(me["is_active"].asBoolean)
        assertEquals(LoginType.FACEBOOK.toString(), LoginRun.pref.loginType)
    }
}
