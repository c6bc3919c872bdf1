/*
 * Checks the interest picker opened from profile editing, with user 1 logged in. The first test
 * changes the picks and reads the saved interests back from the backend through interestIds. The
 * second checks that OK tracks whether any interest is still selected. Steps drives the UI, and
 * its tap and navigate calls return the screen they land on.
 */
package com.pririlin.moco360.interest

import android.widget.Button
import android.widget.TextView
import com.pririlin.moco360.AppRun
import com.pririlin.moco360.R
import com.pririlin.moco360.interest.view.InterestActivity
import com.pririlin.moco360.profile.Steps
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Picking interests while editing the profile. */
@RunWith(RobolectricTestRunner::class)
class InterestTest {
    /**
     * Reads the user's saved interest ids from the backend, as that user, in the order the
     * response lists them; the assertions compare ordered lists, so that order counts.
     */
    private fun interestIds(userId: Long) =
        Steps.api("GET", "pulse/v1/user/interest?user-id=$userId", userId).getAsJsonArray("data").map { it.asJsonObject["id"].asLong }

    @Test
    fun interestsPickedWhileEditingAreSavedWithTheProfile() {
        Steps.loginAs(1)
        Steps.tab(4)
        val edit = Steps.navigate("/user-edit-profile")
        assertEquals("Music, Travel, Gaming", edit.findViewById<TextView>(R.id.etInterests).text.toString())
        val picker = Steps.tap(R.id.tvEditInterest)
        assertTrue(picker is InterestActivity)
        // Each tap toggles: Music, already picked, is dropped and Cooking is added, which gives
        // the text Travel, Gaming, Cooking.
        Steps.tapText("Music")
        Steps.tapText("Cooking")
        Steps.tap(R.id.btnOk)
        Steps.back(picker)
        assertEquals("Travel, Gaming, Cooking", edit.findViewById<TextView>(R.id.etInterests).text.toString())
        // Nothing is saved before Done.
        assertEquals(listOf(1L, 2L, 5L), interestIds(1))
        Steps.tap(R.id.btnDone)
        // Done asks for confirmation, and only the positive answer saves: Music's id 1 leaves the
        // list and Cooking's id 6 joins, giving 2, 5, 6.
        Steps.tap(R.id.btnPositive)
        assertEquals(listOf(2L, 5L, 6L), interestIds(1))
    }

    @Test
    fun okNeedsAtLeastOneInterest() {
        Steps.loginAs(1)
        Steps.tab(4)
        Steps.navigate("/user-edit-profile")
        val picker = Steps.tap(R.id.tvEditInterest)
        val ok = picker.findViewById<Button>(R.id.btnOk)
        assertTrue(ok.isEnabled)
        val names = Steps.api("GET", "pulse/v1/user/interest?user-id=1", 1).getAsJsonArray("data")
            .map { it.asJsonObject["interest"].asJsonObject["name"].asString }
        // Unticks every interest the user already has, so none is selected and OK turns off;
        // ticking the first one again turns it back on.
        for (name in names) Steps.tapText(name)
        assertFalse(ok.isEnabled)
        Steps.tapText(names[0])
        assertTrue(ok.isEnabled)
    }
}
