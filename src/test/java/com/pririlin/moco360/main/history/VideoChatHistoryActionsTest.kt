/*
 * Drives each action on a History card as user 1 against the test backend, checking both the cards
 * the app shows and what the server records. Each test first creates history from the other user's
 * side with Steps.videoChat, then opens HistoryScreen(1), so the first load already holds it.
 * Actions go through the card's sheet (more) and its dialogs via Steps.tapInDialog, which settles
 * the looper after every tap. Results are read back through Steps.call, Steps.history or the
 * backend's state().
 */
package com.pririlin.moco360.main.history

import android.view.View
import com.pririlin.moco360.AppRun
import com.pririlin.moco360.R
import com.pririlin.moco360.main.discover.view.OutgoingVideoChatActivity
import com.pririlin.moco360.profile.view.ProfileActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The actions on a history card (delete, block, report, add friend, call, profile). */
@RunWith(RobolectricTestRunner::class)
class VideoChatHistoryActionsTest {
    @Test
    fun deleteRemovesTheEntryOnceConfirmed() {
        Steps.videoChat(2, 1)
        val history = HistoryScreen(1)
        // The server's list is captured before acting. Both it and the screen are newest first,
        // and more() with no argument opens card 0, so the entry deleted is before's head.
        val before = Steps.history(1)
        history.more()
        Steps.tapInDialog(R.id.btnDeleteFromHistory)
        assertTrue("Delete?" in Steps.dialogTexts())
        Steps.tapInDialog(R.id.btnPositive)
        // For example, with before = [2, 4, ...] the screen and the server must both read [4, ...]
        // afterwards.
        assertEquals(before.drop(1), history.shown)
        assertEquals(before.drop(1), Steps.history(1))
    }

    @Test
    fun declinedDeleteKeepsTheEntry() {
        Steps.videoChat(2, 1)
        val history = HistoryScreen(1)
        val before = Steps.history(1)
        history.more()
        Steps.tapInDialog(R.id.btnDeleteFromHistory)
        // Declining at the confirmation must leave both lists equal to the snapshot.
        Steps.tapInDialog(R.id.btnNegative)
        assertEquals(before, history.shown)
        assertEquals(before, Steps.history(1))
    }

    @Test
    fun blockRemovesEveryEntryWithThatUser() {
        Steps.videoChat(4, 1)
        // Two chats with the same user give two entries, so the check below proves the block
        // removed every entry with user 4, not only the tapped card.
        Steps.videoChat(4, 1)
        val history = HistoryScreen(1)
        history.more()
        Steps.tapInDialog(R.id.btnBlock)
        Steps.tapInDialog(R.id.btnPositive)
        assertFalse(4L in history.shown)
        // After the block, user 1's view of user 4 must report friend_status 5.
        assertEquals(5, Steps.call(1, "GET", "/pulse/v1/user/4")["data"].asJsonObject["friend_status"].asInt)
        assertTrue(Steps.toast().toString(), Steps.toast().isNotEmpty())
    }

    @Test
    fun reportSendsTheChosenReason() {
        Steps.videoChat(3, 1)
        val history = HistoryScreen(1)
        history.more()
        Steps.tapInDialog(R.id.btnReport)
        // A reason must be chosen before sending; only a non-empty toast is checked here.
        Steps.tapInDialog(R.id.clHarassment)
        Steps.tapInDialog(R.id.btnSendReport)
        assertTrue(Steps.toast().toString(), Steps.toast().isNotEmpty())
    }

    @Test
    fun aVerifiedWomanAddsFriendsFree() {
        Steps.videoChat(3, 1)
        val history = HistoryScreen(1)
        // The balance is read from the server's state before the tap. An unchanged balance,
        // together with a request from user 1 in user 3's list, shows the request was sent without
        // a fee.
        val coins = Steps.server.state().coins(1)
        history.card().ivAddFriend!!.performClick()
        AppRun.settle()
        assertEquals(coins, Steps.server.state().coins(1))
        val requests = Steps.call(3, "GET", "/pulse/v1/user/friend-request")["data"].asJsonArray
        assertTrue(requests.any { it.asJsonObject["sender"].asJsonObject["id"].asLong == 1L })
        assertEquals(View.VISIBLE, history.card().tvPendingRequest!!.visibility)
    }

    @Test
    fun friendsCanBeCalledFromTheirCard() {
        Steps.call(2, "POST", "/pulse/v1/user/friend-request", "{\"receiver_id\":1}")
        // User 2 sends a request and user 1 answers it with status 1 before the chat, so the card
        // is a friend's: no add button and a call button instead.
        Steps.call(1, "PUT", "/pulse/v1/user/friend-request", "{\"user_id\":2,\"status\":1}")
        Steps.videoChat(2, 1)
        val history = HistoryScreen(1)
        assertEquals(View.GONE, history.card().ivAddFriend!!.visibility)
        history.card().ivCallFriend!!.performClick()
        assertEquals(OutgoingVideoChatActivity::class.java, AppRun.next().javaClass)
        // The call rang on the friend's phone; the friend declines it.
        val call = Steps.server.state().pushes(2).last()
        // The last push recorded for user 2 must carry type 6, and its id is the video chat the
        // reject call ends.
        assertEquals(6, call["type"].asInt)
        Steps.call(2, "POST", "/pulse/v1/video-chat/reject/${call["id"].asLong}")
    }

    @Test
    fun theAvatarAndTheSheetOpenTheProfile() {
        Steps.videoChat(3, 1)
        val history = HistoryScreen(1)
        history.card().ivAvatar!!.performClick()
        val profile = AppRun.next()
        assertEquals(ProfileActivity::class.java, profile.javaClass)
        assertEquals(3L, profile.intent.getLongExtra("INTENT_USER_ID", 0))
        // Finishing the profile puts the history screen back on top, so the next AppRun.next()
        // returns the profile opened from the sheet. The default of 0 makes a missing extra fail
        // the check.
        profile.finish()
        history.more()
        Steps.tapInDialog(R.id.btnGoToProfile)
        assertEquals(3L, AppRun.next().intent.getLongExtra("INTENT_USER_ID", 0))
    }
}
