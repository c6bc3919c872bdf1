/*
 * Drives David through adding and accepting friends: the empty list's placeholder, searching by id
 * or name, paying the fee to send a request, being short of coins, and accepting a request without
 * the fee. Each test reaches its screen through Friends.friendTab or addFriendScreen. It then
 * checks the texts on screen and the backend's relation and coin state. The coin asserts depend on
 * the session order: c's fee of 20 takes David from 30 to the 10 coins that d and e expect.
 */
package com.pririlin.moco360.main.friend

import android.view.View
import android.widget.EditText
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.pririlin.moco360.AppRun
import com.pririlin.moco360.R
import com.pririlin.moco360.main.friend.view.AddFriendActivity
import com.pririlin.moco360.store.view.OutOfCoinDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner

/**
 * Adding and accepting friends for David (user 4, a male with 30 coins; adding or accepting
 * a friend costs 20). The methods run in name order, as one session.
 */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class AddFriendTest {
    /**
     * David's user id, as a Long because the Friends helpers take ids that way.
     */
    private val david = 4L

    /**
     * Logs in again through friendTab, taps the add button, and types the search. It then lets
     * 1500 ms of app time pass so the search can answer before the caller reads the texts.
     */
    private fun addFriendScreen(search: String): AddFriendActivity {
        Friends.friendTab(david).findViewById<View>(R.id.ivAddFriend).performClick()
        val add = AppRun.next() as AddFriendActivity
        add.findViewById<EditText>(R.id.etSearch).setText(search)
        AppRun.settle(1500)
        return add
    }

    @Test
    fun a_noFriendsShowsThePlaceholderToDiscover() {
        val main = Friends.friendTab(david)
        val placeholder = main.findViewById<View>(R.id.mphPlaceHolder)!!
        assertTrue(AppRun.texts().contains("No friends yet. Meet someone in Discover!"))
        Friends.tap(placeholder, "Go to Discover")
        // The placeholder's button should switch the bottom navigation to item 2, which this test
        // treats as Discover.
        assertEquals(2, main.findViewById<AHBottomNavigation>(R.id.bnvMainNavigation).currentItem)
    }

    @Test
    fun b_findsPeopleByIdOrName() {
        // "ab" has only two characters, so the screen shows only David's own id, zero-padded to
        // six digits (4 becomes 000004).
        val add = addFriendScreen("ab")
        // Below three characters nothing is searched.
        assertTrue(AppRun.texts().toString(), AppRun.texts().contains("My ID: 000004"))
        add.findViewById<EditText>(R.id.etSearch).setText("chlo")
        AppRun.settle(1500)
        // The texts are passed as the failure message, so a failed assert shows what was on
        // screen.
        assertTrue(AppRun.texts().toString(), AppRun.texts().containsAll(listOf("1 results", "Chloe*****", "Add friend")))
        add.findViewById<EditText>(R.id.etSearch).setText("000001")
        AppRun.settle(1500)
        assertTrue(AppRun.texts().toString(), AppRun.texts().containsAll(listOf("1 results", "Anna *****")))
    }

    @Test
    fun c_sendsARequestForTheFee() {
        // Chloe is user 3. After the confirm button is tapped, David sees her with status 1
        // (requesting), and his 30 coins drop by 20 to 10.
        val add = addFriendScreen("chlo")
        Friends.tap(add, "Add friend")
        assertTrue(AppRun.texts().contains("Add this user as a friend for 20 coins?"))
        Friends.tap(add, R.id.sbPurchase)
        assertEquals(listOf("Friend request sent"), Friends.toast())
        assertTrue(AppRun.texts().contains("Request sent"))
        assertEquals(1, Friends.relation(david, 3))
        assertEquals(10, Friends.server.state().coins(david))
    }

    @Test
    fun d_shortOfCoinsSendsNoRequest() {
        // Anna's id is 000001. With the 10 coins left after c, the fee of 20 can't be paid, so her
        // status stays 0 and his coins stay 10.
        val add = addFriendScreen("000001")
        Friends.tap(add, "Add friend")
        Friends.tap(add, R.id.sbPurchase)
        // The out-of-coin offer shows instead.
        assertTrue(AppRun.dialog is OutOfCoinDialog)
        assertEquals(0, Friends.relation(david, 1))
        assertEquals(10, Friends.server.state().coins(david))
    }

    @Test
    fun e_acceptingWithoutTheFeeKeepsTheRequest() {
        // Mia sends the request, so accepting it would cost David 20 coins that he doesn't have.
        // The status stays at 2 as he sees her, and his coins stay at 10.
        val mia = Friends.newUser("Mia")
        Friends.request(mia, david)
        val main = Friends.friendTab(david)
        Friends.row(main, "Mia Test").findViewById<View>(R.id.btnAccept).performClick()
        AppRun.settle()
        assertEquals(2, Friends.relation(david, mia))
        assertEquals(10, Friends.server.state().coins(david))
    }
}
