/*
 * Covers login-screen behaviour that ends without a session: the intro video, the More options
 * reveal, the errors of the dialog for logging in for testing, a suspended account, and Twitter
 * sign-in handing back its account. The private loginForTesting fills that dialog through LoginRun
 * and waits for the answer. The tests then read the dialog's texts, dismiss it and check that no
 * API token was stored.
 */
package com.pririlin.moco360.login

import android.app.Activity
import android.view.View
import android.widget.VideoView
import androidx.lifecycle.Observer
import com.pririlin.moco360.AppRun
import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.FileUtils
import com.pririlin.moco360.login.view.LoginActivity
import com.pririlin.socialmedia.SocialMediaLoginManager
import com.pririlin.socialmedia.model.LoginType
import com.pririlin.socialmedia.model.UserAccount
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The login screen's steps that do not log in. */
@RunWith(RobolectricTestRunner::class)
class LoginScreenTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Logs in for testing with the user id, and waits for the dialog that answers. */
    private fun loginForTesting(userId: String, answer: String): Activity {
        val login = LoginRun.loginForTesting(userId)
        // The answer comes from the backend off the main thread, so this polls until a text starts
        // with the expected prefix, then confirms the app is still on login.
        LoginRun.until { AppRun.texts(login).any { it.startsWith(answer) } }
        assertEquals(LoginActivity::class.java, AppRun.resumed.javaClass)
        return login
    }

    @Test
    fun loginScreenPlaysTheServersVideoAndShowsMoreOptions() {
        val login = LoginRun.start()
        val video = shadowOf(login.findViewById<VideoView>(R.id.vvLoginVideo))
        // The video path is set only once the file is ready, so this waits for it.
        LoginRun.until { video.videoPath != null }
        val file = File(FileUtils.getPulseResourcePath(app), "intro.mp4")
        assertEquals(file.absolutePath, video.videoPath)
        // The stored file must match the server's intro.mp4 byte for byte.
        assertArrayEquals(URL(AppRun.serverUrl + "files/login/intro.mp4").readBytes(), file.readBytes())
        val google = login.findViewById<View>(R.id.btnLoginGoogle)
        // The Google button stays hidden until More options is tapped.
        assertFalse(google.isShown)
        login.findViewById<View>(R.id.btnMoreOptions).performClick()
        AppRun.settle()
        assertTrue(google.isShown)
    }

    @Test
    fun loginForTestingRejectsAMissingOrZeroUserId() {
        // Both an empty id and 0 must show the same error; each dialog is dismissed before the
        // next attempt.
        for (id in listOf("", "0")) {
            val login = loginForTesting(id, "Invalid")
            assertTrue(AppRun.texts(login).contains("Invalid UserID or URL"))
            AppRun.dialog!!.findViewById<View>(R.id.btnPositive).performClick()
        }
        // An empty token means neither attempt left a login behind.
        assertEquals("", LoginRun.pref.apiToken)
    }

    @Test
    fun loginForTestingAsAnUnknownUserShowsTheServersError() {
        // The backend has no user 999, and its error text appears in the dialog.
        val login = loginForTesting("999", "User")
        assertTrue(AppRun.texts(login).contains("User 999 not found"))
        assertEquals("", LoginRun.pref.apiToken)
    }

    @Test
    fun suspendedAccountIsToldUntilWhenAndSignedOut() {
        // Three users report user 3: the backend suspends the account for a day.
        for (reporter in listOf(1L, 2L, 4L)) {
            LoginRun.call("POST", "pulse/v1/user/report", LoginRun.token(reporter), """{"reported_user_id":3,"types":[1]}""")
        }
        val login = loginForTesting("3", "Your account")
        // Tomorrow's day and month, formatted as dd/MM in English, which is how the message must
        // end.
        val day = SimpleDateFormat("dd/MM", Locale.ENGLISH).format(Date(System.currentTimeMillis() + 86_400_000))
        assertTrue(AppRun.texts(login).any { it.startsWith("Your account is suspended until ") && it.endsWith("$day.") })
        AppRun.dialog!!.findViewById<View>(R.id.btnUnderstand).performClick()
        // Understand signs the user out and reopens login, with the suspension text gone and no
        // token stored.
        assertEquals(LoginActivity::class.java, AppRun.next().javaClass)
        assertFalse(AppRun.texts().any { it.startsWith("Your account") })
        assertEquals("", LoginRun.pref.apiToken)
    }

    @Test
    fun twitterSignInReturnsTheAccountToItsCaller() {
        val login = LoginRun.start() as LoginActivity
        var account: UserAccount? = null
        // Only the third observer, the one that receives the account, is recorded; runForResult
        // then plays the Twitter screen and hands its result back to login.
        SocialMediaLoginManager.instance.signInTwitter(login, Observer {}, Observer {}, Observer { account = it })
        LoginRun.runForResult(login)
        assertEquals(LoginType.TWITTER, account!!.loginType)
        // The token's prefix ties the account to the Twitter path.
        assertTrue(account!!.token.startsWith("twitter-"))
    }
}
