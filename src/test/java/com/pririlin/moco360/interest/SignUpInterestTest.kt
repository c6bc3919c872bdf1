/*
 * Walks a new user's Google sign-up from launch to the main screen, then checks what the backend
 * holds for that user. The UI path goes through the sign-in screens, the gender and birth-year
 * screen and the interest picker. The final checks take the user id from the app's shared
 * preferences and query the backend as that user.
 */
package com.pririlin.moco360.interest

import android.Manifest
import android.widget.Button
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity
import com.pririlin.moco360.AppRun
import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.AppSharedPreference
import com.pririlin.moco360.interest.view.InterestActivity
import com.pririlin.moco360.main.view.MainActivity
import com.pririlin.moco360.profile.Steps
import com.pririlin.moco360.profile.view.EditProfileAfterLoginActivity
import com.pririlin.socialmedia.view.LoginGoogleActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A new user chooses interests at sign-up, which activates the account. */
@RunWith(RobolectricTestRunner::class)
class SignUpInterestTest {
    @Test
    fun interestsChosenAtSignUpActivateTheAccount() {
        val app = RuntimeEnvironment.getApplication()
        // With these granted beforehand, Let's go leads straight to the gender and age screen,
        // without the permission dialog that SignUpTest has to answer.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        AppRun.launch()
        // A new user signs in with Google.
        Steps.tap(R.id.btnMoreOptions)
        Steps.tap(R.id.btnLoginGoogle)
        // Closes the sign-in screens innermost first; Steps.last is handed each screen's class to
        // find.
        Steps.back(Steps.last(SignInHubActivity::class.java))
        Steps.back(Steps.last(LoginGoogleActivity::class.java))
        assertTrue(Steps.tap(R.id.btnLetGo) is EditProfileAfterLoginActivity)
        Steps.tap(R.id.tvMale)
        Steps.tap(R.id.ivBirthYear)
        Steps.pick("2001")
        val interests = Steps.tap(R.id.btnDone)
        assertTrue(interests is InterestActivity)
        // OK starts disabled because the new user has no interest selected yet.
        assertFalse(interests.findViewById<Button>(R.id.btnOk).isEnabled)
        Steps.tapText("Travel")
        Steps.tapText("Cooking")
        val main = Steps.tap(R.id.btnOk)
        assertTrue(main is MainActivity)

        val id = AppSharedPreference.getInstance(app).userModel!!.id
        val me = Steps.api("GET", "pulse/v1/user/me", id).getAsJsonObject("data")
        assertTrue(me["is_active"].asBoolean)
        // Tapping tvMale is expected to store gender 1, and the picked 2001 is expected to be
        // saved as birth_year.
        assertEquals(1, me["gender"].asInt)
        assertEquals(2001, me["birth_year"].asInt)
        // The two picks, Travel and Cooking, come back as ids 2 and 6.
        assertEquals(listOf(2L, 6L), Steps.api("GET", "pulse/v1/user/interest?user-id=$id", id).getAsJsonArray("data").map { it.asJsonObject["id"].asLong })
    }
}
