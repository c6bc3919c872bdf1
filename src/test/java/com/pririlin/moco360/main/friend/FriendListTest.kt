/*
 * Checks Anna's Friends tab against users that each test creates through the backend. It covers
 * how requests and friends are listed, and what accepting, declining and searching do. Friends
 * made by one test can stay in her list for later ones, so each assert looks for its own names
 * rather than for counts. Rows further down are reached with Friends.reveal or Friends.row, which
 * scroll the list until the name is drawn.
 */
package com.pririlin.moco360.main.friend

import android.view.View
import android.widget.EditText
import com.pririlin.moco360.AppRun
import com.pririlin.moco360.R
import com.pririlin.moco360.main.friend.view.SearchFriendActivity
import com.pririlin.moco360.profile.view.ProfileActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The friend list of Anna (user 1, a verified female: friend fees are free for her). */
@RunWith(RobolectricTestRunner::class)
class FriendListTest {
    private val anna = 1L

    @Test
    fun friendTabListsPendingRequestsAndFriends() {
        val gina = Friends.newUser("Gina")
        Friends.befriend(gina, anna)
        Friends.request(Friends.newUser("Hugo"), anna)
        val main = Friends.friendTab(anna)
        // Requests come first, with their buttons, then favourites and friends.
        assertTrue(AppRun.texts().toString(), AppRun.texts().containsAll(listOf("Hugo Test", "Accept", "Decline")))
        // Only the heading's prefix is checked, because this test doesn't fix the count inside the
        // brackets.
        assertTrue(AppRun.texts().any { it.startsWith("Pending requests (") })
        // Gina's row can sit below the requests, so the list is scrolled to her before her name is
        // checked.
        Friends.reveal(main, "Gina Test")
        assertTrue(AppRun.texts().toString(), AppRun.texts().contains("Gina Test"))
        assertTrue(AppRun.texts().any { it.startsWith("Friends (") })
    }

    @Test
    fun acceptingARequestMakesAFriend() {
        val ivy = Friends.newUser("Ivy")
        Friends.request(ivy, anna)
        val main = Friends.friendTab(anna)
        // Anna pays no fee, so accepting succeeds. The toast and a status of 3 show this.
        Friends.row(main, "Ivy Test").findViewById<View>(R.id.btnAccept).performClick()
        AppRun.settle()
        assertEquals(listOf("Added to your friend list"), Friends.toast())
        assertEquals(3, Friends.relation(anna, ivy))
        // The list reloads: Ivy is a friend now, without the request buttons.
        assertFalse(Friends.row(main, "Ivy Test").findViewById<View>(R.id.btnAccept).isShown)
    }

    @Test
    fun decliningARequestDropsIt() {
        val jack = Friends.newUser("Jack")
        Friends.request(jack, anna)
        val main = Friends.friendTab(anna)
        Friends.row(main, "Jack Test").findViewById<View>(R.id.btnDecline).performClick()
        AppRun.settle()
        // Declining sets the status back to 0, checked here from Jack's side.
        assertEquals(0, Friends.relation(jack, anna))
        // reveal walks every list position when the name never appears, so an empty withText
        // result means Jack is gone from the whole list.
        Friends.reveal(main, "Jack Test")
        assertTrue(Friends.withText(main.window.decorView, "Jack Test").isEmpty())
    }

    @Test
    fun searchFindsMyFriendsByName() {
        Friends.befriend(Friends.newUser("Kate"), anna)
        Friends.befriend(Friends.newUser("Liam"), anna)
        val main = Friends.friendTab(anna)
        main.findViewById<View>(R.id.tvSearch).performClick()
        val search = AppRun.next() as SearchFriendActivity
        search.findViewById<EditText>(R.id.etSearch).setText("kat")
        // The 1500 ms wait lets the search answer before the texts are read. The same wait follows
        // each new search text below.
        AppRun.settle(1500)
        assertTrue(AppRun.texts().containsAll(listOf("1 results", "Kate Test")))
        assertFalse(AppRun.texts().contains("Liam Test"))
        // "zzz" matches no friend, so the screen shows 0 results and the empty message.
        search.findViewById<EditText>(R.id.etSearch).setText("zzz")
        AppRun.settle(1500)
        assertTrue(AppRun.texts().containsAll(listOf("0 results", "No friends found")))
        search.findViewById<EditText>(R.id.etSearch).setText("liam")
        AppRun.settle(1500)
        // Tapping a search result should open that friend's profile, with their name on it.
        Friends.tap(search, "Liam Test")
        assertTrue(AppRun.next() is ProfileActivity)
        assertTrue(AppRun.texts().contains("Liam Test"))
    }
}
