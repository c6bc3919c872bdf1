/*
 * Opens the profile of a newly befriended user from Anna's friend list and checks its favourite,
 * unfriend, block and report actions. profileOf creates the friend, scrolls to and taps the row,
 * and returns the friend's id with the profile. more opens the overflow menu and picks an item.
 * Each action is checked by its toast and by the friend_status the backend reports.
 */
package com.pririlin.moco360.main.friend

import com.pririlin.moco360.AppRun
import com.pririlin.moco360.R
import com.pririlin.moco360.profile.view.ProfileActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The actions of a friend's profile, opened from Anna's (user 1) friend list. */
@RunWith(RobolectricTestRunner::class)
class FriendProfileTest {
    private val anna = 1L

    /**
     * Each call signs up a new user, so no two tests share a friend.
     */
    private fun profileOf(first: String): Pair<Long, ProfileActivity> {
        val friend = Friends.newUser(first)
        Friends.befriend(friend, anna)
        val main = Friends.friendTab(anna)
        Friends.reveal(main, "$first Test")
        Friends.tap(main, "$first Test")
        return friend to AppRun.next() as ProfileActivity
    }

    /**
     * The menu item may be in a dialog on top. Friends.tap with an id looks in that dialog before
     * the activity.
     */
    private fun more(profile: ProfileActivity, action: Int) {
        Friends.tap(profile, R.id.ivMoreAction)
        Friends.tap(profile, action)
    }

    @Test
    fun markingAFavouriteTogglesIt() {
        val (nina, profile) = profileOf("Nina")
        Friends.tap(profile, R.id.ivMarkFavourite)
        assertEquals(listOf("Added to favourites"), Friends.toast())
        // 4 means favourite. The second tap takes the status back to 3, a plain friend.
        assertEquals(4, Friends.relation(anna, nina))
        Friends.tap(profile, R.id.ivMarkFavourite)
        assertEquals(listOf("Removed from favourites"), Friends.toast())
        assertEquals(3, Friends.relation(anna, nina))
    }

    @Test
    fun unfriendingAsksFirst() {
        val (omar, profile) = profileOf("Omar")
        more(profile, R.id.btnUnfriend)
        assertTrue(AppRun.texts().contains("Unfriend Omar Test?"))
        Friends.tap(profile, R.id.btnPositive)
        assertEquals(listOf("Unfriended"), Friends.toast())
        assertEquals(0, Friends.relation(anna, omar))
        // After unfriending, the profile offers "Add friend" again.
        assertTrue(AppRun.texts().contains("Add friend"))
    }

    @Test
    fun blockingAsksFirst() {
        val (paul, profile) = profileOf("Paul")
        more(profile, R.id.btnBlock)
        Friends.tap(profile, R.id.btnPositive)
        assertEquals(listOf("User blocked"), Friends.toast())
        // The status differs by side: Anna, who blocked, sees 5, and Paul sees 6.
        assertEquals(5, Friends.relation(anna, paul))
        assertEquals(6, Friends.relation(paul, anna))
        profile.finish()
        AppRun.settle()
        // After the profile closes, the friend list on top must show Paul nowhere, even after a
        // full scroll.
        Friends.reveal(AppRun.resumed, "Paul Test")
        assertTrue(Friends.withText(AppRun.resumed.window.decorView, "Paul Test").isEmpty())
    }

    @Test
    fun reportingNeedsAReason() {
        val (rosa, profile) = profileOf("Rosa")
        more(profile, R.id.btnReport)
        // Sending with no reason shows an error. btnPositive dismisses it, and the report sheet is
        // opened again.
        Friends.tap(profile, R.id.btnSendReport)
        assertTrue(AppRun.texts().contains("Please choose a reason for the report."))
        Friends.tap(profile, R.id.btnPositive)
        more(profile, R.id.btnReport)
        Friends.tap(profile, R.id.clHarassment)
        Friends.tap(profile, R.id.clWrongGender)
        Friends.tap(profile, R.id.btnSendReport)
        assertEquals(listOf("Report sent"), Friends.toast())
        // Both reasons go into one report, so Rosa's reports hold a single types array, [0,2].
        assertEquals("[[0,2]]", Friends.server.state().reports(rosa).map { it["types"] }.toString())
    }
}
