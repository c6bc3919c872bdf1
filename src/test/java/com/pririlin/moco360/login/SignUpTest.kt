/*
 * Follows a new user's Google sign-up through welcome, the permission request and the gender and
 * birth-year screen, checking the backend along the way. welcome() and letsGo() build on each
 * other, so every test repeats the flow from the first launch up to the step it checks.
 */
package com.pririlin.moco360.login

import android.app.Activity
import android.app.AlertDialog
import android.view.View
import com.pririlin.moco360.AppRun
import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.Gender
import com.pririlin.moco360.interest.view.InterestActivity
import com.pririlin.moco360.login.view.LoginActivity
import com.pririlin.moco360.profile.view.EditProfileAfterLoginActivity
import com.pririlin.moco360.welcome.view.WelcomeActivity
import com.pririlin.socialmedia.model.LoginType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A new user signs up with Google. */
@RunWith(RobolectricTestRunner::class)
class SignUpTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Starts the app; the first start signs up with the Google button (under More options). */
    private fun welcome(): Activity {
        val first = LoginRun.start()
        // If the start does not land on login, that screen is returned as it is, without signing
        // up.
        if (first !is LoginActivity) return first
        first.findViewById<View>(R.id.btnMoreOptions).performClick()
        LoginRun.clickForResult(first, R.id.btnLoginGoogle)
        return LoginRun.nextScreen()
    }

    /** Welcome's "Let's go", letting the app have the permissions it asks for. */
    private fun letsGo(): Activity {
        val welcome = welcome()
        welcome.findViewById<View>(R.id.btnLetGo).performClick()
        AppRun.settle()
        // The app's own explanation dialog comes first; its grant button starts the system request
        // that grantRequestedPermissions answers.
        AppRun.dialog!!.findViewById<View>(R.id.btnGrantPermission).performClick()
        LoginRun.grantRequestedPermissions(welcome)
        // Once the permissions are granted, the app moves on, and that next screen is returned for
        // the caller to check.
        return LoginRun.nextScreen()
    }

    @Test
    fun googleLoginSignsUpANewUserAtWelcome() {
        assertEquals(WelcomeActivity::class.java, welcome().javaClass)
        assertEquals(LoginType.GOOGLE.toString(), LoginRun.pref.loginType)
        val me = LoginRun.call("GET", "pulse/v1/user/me", LoginRun.pref.apiToken).getAsJsonObject("data")
        // The account exists on the backend but is not yet active after signing up alone.
        assertFalse(me["is_active"].asBoolean)
    }

    @Test
    fun welcomeAsksForPermissionsThenOpensGenderAndAge() {
        welcome().findViewById<View>(R.id.btnLetGo).performClick()
        AppRun.settle()
        // Let's go first shows the dialog that explains the permissions.
        assertTrue(AppRun.texts().contains(app.getString(R.string.permission_grant_permission)))
        assertEquals(EditProfileAfterLoginActivity::class.java, letsGo().javaClass)
    }

    @Test
    fun genderAndBirthYearAreSavedThenInterestsOpen() {
        val screen = letsGo()
        val done = screen.findViewById<View>(R.id.btnDone)
        screen.findViewById<View>(R.id.tvMale).performClick()
        // A gender alone is not enough: Done stays disabled until a birth year is chosen too.
        assertFalse(done.isEnabled)
        screen.findViewById<View>(R.id.ivBirthYear).performClick()
        AppRun.settle()
        // The year menu lists the years; the user picks 1990.
        val years = (AppRun.dialog as AlertDialog).listView
        // Searches the list for 1990 instead of relying on a fixed position.
        val at = (0 until years.count).first { years.adapter.getItem(it).toString() == "1990" }
        years.performItemClick(null, at, years.adapter.getItemId(at))
        assertTrue(done.isEnabled)
        done.performClick()
        assertEquals(InterestActivity::class.java, LoginRun.nextScreen().javaClass)
        val user = LoginRun.pref.userModel!!
        assertEquals(Gender.MALE.value, user.gender)
        // The gender is checked in the stored user model, and the birth year on the backend as
        // user 1, the default viewer, sees it.
        assertEquals(1990, LoginRun.user(user.id)["birth_year"].asInt)
    }
}
