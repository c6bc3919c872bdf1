/*
 * Checks chat inside a random video call: typed text, quick-suggestion chips and the paid friend
 * request. Each test opens Discover for user 2 and calls another test user through the Discover
 * helpers. It then acts on the views and reads the other side through Discover.chat, the backend
 * state and the backend API. Each test ends its call with Discover.end.
 */
package com.pririlin.moco360.main.discover

import android.widget.EditText
import android.widget.TextView
import com.pririlin.moco360.AppRun
import com.pririlin.moco360.R
import com.pririlin.moco360.main.discover.Discover.send
import com.pririlin.moco360.main.discover.view.VideoChatBottomActionView
import com.pririlin.moco360.main.discover.view.VideoChatRightActionView
import com.pririlin.moco360.main.message.view.InputMessageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Text, quick suggestions and a friend request in a random call. */
@RunWith(RobolectricTestRunner::class)
class CallChatTest {
    /**
     * A getter, so every read asks the server for fresh state.
     */
    private val state get() = Discover.server.state()

    @Test
    fun textTypedInTheCallGoesToTheStrangerAndBack() {
        val main = Discover.open(2)
        val david = Discover.call(main, 4)

        // The message button opens the input view, so the input must be looked up after this
        // click.
        Discover.view<VideoChatRightActionView>(main, R.id.ravRightAction).ivMessage.performClick()
        val input = Discover.view<InputMessageView>(main, R.id.imvInputMessage)
        input.findViewById<EditText>(R.id.etMessage).setText("Hello from London")
        input.findViewById<android.view.View>(R.id.ivSendMessage).performClick()
        AppRun.settle()

        assertTrue(Discover.shows(main, "Hello from London"))
        // The other side's chat must have received the same text as its last message.
        assertEquals("Hello from London", Discover.chat(david).last().text)

        david.send("text", text = "Hi Ben, I'm in Seoul")
        // The reply must appear on user 2's screen.
        assertTrue(Discover.shows(main, "Hi Ben, I'm in Seoul"))
        Discover.end(main, david)
    }

    @Test
    fun quickSuggestionsGoToTheStrangerAndAskForFriendship() {
        val main = Discover.open(2)
        val anna = Discover.call(main, 1)
        // The balance is recorded before any paid action, to measure the fee.
        val coins = state.coins(2)

        Discover.view<VideoChatBottomActionView>(main, R.id.bavBottomAction).ivMessage.performClick()
        AppRun.settle()
        val chips = Discover.view<android.view.View>(main, R.id.rvChatSuggestion)
        Discover.tap(chips, "Say hi")
        // The chip is sent as a message whose metadata type is "suggestion", not as plain text.
        assertEquals("suggestion", Discover.chat(anna).last().metaValuesAsMap["type"])
        // The tapped suggestion's id travels inside the metadata's JSON data.
        assertTrue(Discover.chat(anna).last().metaValuesAsMap["data"].toString().contains("\"id\":1"))

        // The "be friends" suggestion also sends Anna a friend request, paid with coins.
        Discover.tap(chips, "Be friends")
        val requests = Discover.call(1, "GET", "/pulse/v1/user/friend-request").getAsJsonArray("data")
        assertEquals(2, requests[0].asJsonObject.getAsJsonObject("sender").get("id").asInt)
        // The friend request costs exactly 20 coins.
        assertEquals(coins - 20, state.coins(2))
        Discover.end(main, anna)
    }

    @Test
    fun strangersSuggestionIsShownFromMyOwnList() {
        val main = Discover.open(2)
        val anna = Discover.call(main, 1)

        // Only a suggestion id and a sender gender arrive, with no text.
        anna.send("suggestion", "{\"type\":\"1\",\"data\":{\"id\":3,\"sender_gender\":2}}")

        // The text shown comes from user 2's own suggestion list, looked up by the id received.
        assertTrue(Discover.shows(main, "Would you send me a rose?"))
        Discover.end(main, anna)
    }

    @Test
    fun addFriendAsksForTheFeeThenSendsTheRequest() {
        val main = Discover.open(2)
        val david = Discover.call(main, 4)
        val coins = state.coins(2)
        val addFriend = Discover.view<VideoChatRightActionView>(main, R.id.ravRightAction).ivAddFriend

        addFriend.performClick()
        AppRun.settle()
        val dialog = AppRun.dialog!!
        // The fee prompt must name the 20-coin price before anything is charged.
        assertTrue(AppRun.texts().contains("Add this user as a friend for 20 coins?"))
        dialog.findViewById<TextView>(R.id.sbPurchase).performClick()
        AppRun.settle()

        assertEquals("Friend request sent", Discover.toast())
        // Once the request is sent, the add-friend button is hidden.
        assertFalse(addFriend.isShown)
        val requests = Discover.call(4, "GET", "/pulse/v1/user/friend-request").getAsJsonArray("data")
        assertEquals(2, requests[0].asJsonObject.getAsJsonObject("sender").get("id").asInt)
        // The same 20-coin fee is taken as for the friend suggestion.
        assertEquals(coins - 20, state.coins(2))
        Discover.end(main, david)
    }
}
