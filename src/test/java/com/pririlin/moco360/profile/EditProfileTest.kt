/*
 * Robolectric tests drive the native edit-profile screen that opens from a Flutter route, then
 * check what the backend saved through Steps.api. Each test logs in as user 4, taps the bottom-bar
 * child at index 4 and asks Dart for the edit route. The saving test edits both name fields, picks
 * a birth year from a menu, confirms the save dialog, and hands the finished screen's result back.
 * Only then does it read the last method sent to Dart and the saved user.
 */
package com.pririlin.moco360.profile

import android.widget.EditText
import android.widget.TextView
import com.pririlin.moco360.AppRun
import com.pririlin.moco360.R
import com.pririlin.moco360.profile.view.EditProfileActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Editing the name and birth year, and the rules of the form. */
@RunWith(RobolectricTestRunner::class)
class EditProfileTest {
    /**
     * Steps.navigate returns whatever screen the app started, so the cast fails at once if the
     * route opens something else.
     */
    private fun edit(): EditProfileActivity {
        Steps.loginAs(4)
        Steps.tab(4)
        return Steps.navigate("/user-edit-profile") as EditProfileActivity
    }

    /**
     * Looks the field up on AppRun.resumed, the screen on top at call time, not on a stored
     * activity.
     */
    private fun field(id: Int) = AppRun.resumed.findViewById<EditText>(id)

    @Test
    fun nameAndBirthYearAreSavedAndTheFlutterProfileRefreshes() {
        val edit = edit()
        assertEquals("David", field(R.id.etFirstName).text.toString())
        assertEquals("1993", edit.findViewById<TextView>(R.id.tvBirthYear).text.toString())
        field(R.id.etFirstName).setText("Dave")
        // 30 characters, the longest allowed.
        field(R.id.etLastName).setText("Kimball".repeat(4) + "Ki")
        Steps.tap(R.id.ivBirthYear)
        // Steps.pick finds the menu dialog's list item whose string equals the title and clicks
        // it.
        Steps.pick("1990")
        assertEquals("1990", edit.findViewById<TextView>(R.id.tvBirthYear).text.toString())
        Steps.tap(R.id.btnDone)
        assertTrue(AppRun.texts().contains("Save your changes?"))
        Steps.tap(R.id.btnPositive)
        assertTrue(edit.isFinishing)
        // Steps.back checks that the screen is finishing and delivers its result to the screen
        // below; the Dart call is only asserted after that.
        Steps.back(edit)
        assertEquals("profileUpdated", Steps.sentToDart().last().method)

        val me = Steps.api("GET", "pulse/v1/user/me", 4).getAsJsonObject("data")
        assertEquals("Dave", me["first_name"].asString)
        assertEquals("Kimball".repeat(4) + "Ki", me["last_name"].asString)
        assertEquals(1990, me["birth_year"].asInt)
    }

    @Test
    fun aNameOf31CharactersIsRefused() {
        val edit = edit()
        val saved = Steps.api("GET", "pulse/v1/user/me", 4).getAsJsonObject("data")["last_name"].asString
        field(R.id.etLastName).setText("K".repeat(31))
        Steps.tap(R.id.btnDone)
        // The on-screen texts are passed as the failure message, so a missing error shows what was
        // there instead.
        assertTrue(AppRun.texts().toString(), AppRun.texts().contains("Last name must be at most 30 characters."))
        Steps.tap(R.id.btnPositive)
        // Confirming the error dialog leaves the screen open, and the last name read from the
        // server before the edit is unchanged.
        assertFalse(edit.isFinishing)
        assertEquals(saved, Steps.api("GET", "pulse/v1/user/me", 4).getAsJsonObject("data")["last_name"].asString)
    }

    @Test
    fun anEmptyNameDisablesDone() {
        edit()
        field(R.id.etFirstName).setText("")
        assertFalse(AppRun.resumed.findViewById<TextView>(R.id.btnDone).isEnabled)
        field(R.id.etFirstName).setText("D")
        assertTrue(AppRun.resumed.findViewById<TextView>(R.id.btnDone).isEnabled)
    }
}
