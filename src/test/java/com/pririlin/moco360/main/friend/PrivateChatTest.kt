/*
 * Drives Ben's private chat with Anna as one ordered session. It acts as Anna's app by writing to
 * the chat store directly. The setup befriends them, sets Anna's device language to French and
 * publishes her chat profile. Helpers open the chat from the friend row, send through the input
 * bar, and read the thread p_1_2 from the store to see what Anna receives. Later tests rely on
 * earlier ones: c expects b's "Hi Anna", and g expects f's suggestion as the last message.
 */
package com.pririlin.moco360.main.friend

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.pririlin.moco360.AppRun
import com.pririlin.moco360.R
import com.pririlin.moco360.main.friend.view.PrivateChatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import sdk.chat.core.dao.ChatStore
import sdk.chat.core.dao.Message

/**
 * Private chat for Ben (user 2, a male with coins) and his friend Anna (user 1, a verified
 * female whose phone is in French). The test acts as Anna through the chat store. The methods run
 * in name order, as one session.
 */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class PrivateChatTest {
    private val ben = 2L
    private val anna = 1L

    @Before
    fun annaIsBensFriend() {
        // Returns early once they are friends, so the language change and the profile push happen
        // only in the first test.
        if (Friends.relation(ben, anna) == 3) return
        Friends.befriend(anna, ben)
        Friends.call(anna, "PUT", "/pulse/v1/user", """{"device_language":"fr"}""")
        Friends.chatProfile(anna)
    }

    private fun chatWithAnna(): Activity {
        val main = Friends.friendTab(ben)
        Friends.row(main, "Anna Lee").findViewById<View>(R.id.lnMessage).performClick()
        return AppRun.next()
    }

    private fun send(chat: Activity, text: String) {
        chat.findViewById<EditText>(R.id.etMessage).setText(text)
        // The text is placed in the field, then the send icon is tapped, as a user would.
        Friends.tap(chat, R.id.ivSendMessage)
    }

    /** The gift button of the input bar (gift bubbles in the chat have their own). */
    private fun openGifts(chat: Activity) {
        // ivGift is searched inside the input bar only, because gift bubbles carry the same id and
        // a plain lookup could return one of them.
        chat.findViewById<View>(R.id.imvInputMessage).findViewById<View>(R.id.ivGift).performClick()
        AppRun.settle()
    }

    /**
     * Picks the thread whose entity id is p_1_2 from the store. first throws if no such thread
     * exists.
     */
    private fun thread() = ChatStore.threads(1).first { it.entityID == "p_1_2" }

    /**
     * Asks the store for a single message from the thread and returns it.
     */
    private fun newest(): Message = ChatStore.messages(thread(), null, 1, true).first()

    /** Anna's app sending a text: the text in Ben's language, and her own. */
    private fun annaSends(text: String) {
        val m = ChatStore.newMessage(ChatStore.user("1"), 0, thread())
        m.text = text
        m.setValueForKey("text", "type")
        m.setValueForKey("", "data")
        // original_text is set to the same text as the message.
        m.setValueForKey(text, "original_text")
        ChatStore.push(m)
    }

    @Test
    fun a_opensAChatFromTheFriendList() {
        val chat = chatWithAnna()
        assertTrue(chat is PrivateChatActivity)
        // The top bar, and quick suggestions for a friend.
        assertTrue(AppRun.texts().toString(), AppRun.texts().containsAll(listOf("Anna Lee", "Say hi")))
        assertTrue(chat.findViewById<View>(R.id.etMessage).isShown)
    }

    @Test
    fun b_sendsAText() {
        val chat = chatWithAnna()
        send(chat, "Hi Anna")
        assertTrue(AppRun.texts().contains("Hi Anna"))
        // What Anna receives.
        assertEquals("Hi Anna", newest().text)
        // Ben's text reaches Anna both as the text and as original_text.
        assertEquals("Hi Anna", newest().metaValuesAsMap["original_text"])
    }

    @Test
    fun c_showsIncomingAndOlderMessages() {
        val chat = chatWithAnna()
        annaSends("Hello Ben")
        AppRun.settle()
        assertTrue(AppRun.texts().contains("Hello Ben"))
        // Adds 30 more messages, so the thread now has more than one page of 25.
        for (i in 1..30) annaSends("m$i")
        chat.finish()
        // Opened again: the newest 25 messages, then older ones as the list is scrolled up.
        val again = chatWithAnna()
        val list = again.findViewById<RecyclerView>(R.id.rvChatBox)
        // Only the newest 25 messages are loaded at first.
        assertEquals(25, list.adapter!!.itemCount)
        assertTrue(AppRun.texts().contains("m30"))
        // Scrolling to the last loaded position, 24, should load older messages.
        list.scrollToPosition(24)
        AppRun.settle()
        assertTrue(list.adapter!!.itemCount > 25)
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        AppRun.settle()
        // After scrolling to the end, the oldest messages, c's "Hello Ben" and b's "Hi Anna", are
        // shown.
        assertTrue(AppRun.texts().toString(), AppRun.texts().containsAll(listOf("Hello Ben", "Hi Anna")))
    }

    @Test
    fun d_sendsAGift() {
        val chat = chatWithAnna()
        // Both balances are read first, so the change the gift makes can be checked.
        val coins = Friends.server.state().coins(ben)
        val gems = Friends.server.state().user(anna)["extension"].asJsonObject["gems_total"].asLong
        openGifts(chat)
        Friends.tap(AppRun.dialog!!.window!!.decorView, "Rose")
        Friends.tap(chat, R.id.btnSendGift)
        assertTrue(AppRun.texts().contains("Ben Carter sent Anna Lee 1 Rose"))
        // One Rose costs Ben 10 coins and adds 4 to Anna's gems_total.
        assertEquals(coins - 10, Friends.server.state().coins(ben))
        assertEquals(gems + 4, Friends.server.state().user(anna)["extension"].asJsonObject["gems_total"].asLong)
        assertEquals("gift", newest().metaValuesAsMap["type"])
    }

    @Test
    fun e_aGiftBeyondTheCoinsOpensTheCoinStore() {
        val chat = chatWithAnna()
        val coins = Friends.server.state().coins(ben)
        openGifts(chat)
        Friends.tap(AppRun.dialog!!.window!!.decorView, "Rose")
        Friends.tap(chat, R.id.btnNumberOfGift)
        // 99 roses cost 990 coins.
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.tvItem3).performClick()
        Friends.tap(chat, R.id.btnSendGift)
        assertEquals("You do not have enough coins.", ShadowToast.getTextOfLatestToast())
        assertTrue(AppRun.texts().toString(), AppRun.texts().contains("Store"))
        // Ben's coins are unchanged, so nothing was charged for the refused gift.
        assertEquals(coins, Friends.server.state().coins(ben))
    }

    @Test
    fun f_sendsAQuickSuggestionInAnnasLanguage() {
        val chat = chatWithAnna()
        Friends.tap(chat, "Say hi")
        // The tap sends one of two French lines, and either is accepted. original_text keeps Ben's
        // own suggestion.
        assertTrue(newest().text, listOf("Salut ! Tu viens d'où ?", "Bonjour, enchanté !").contains(newest().text))
        assertEquals("Say hi", newest().metaValuesAsMap["original_text"])
    }

    @Test
    fun g_chatListShowsTheConversation() {
        val main = Friends.friendTab(ben)
        Friends.tap(main, R.id.btnChat)
        // Any dialog over the chat list is dismissed before the list is read.
        AppRun.dialog?.dismiss()
        AppRun.settle()
        // The conversation with its last message, Ben's suggestion from f.
        val list = main.findViewById<View>(R.id.rvChatList)!!
        assertTrue(Friends.withText(list, "Say hi").isNotEmpty())
        Friends.tap(list, "Anna Lee")
        val chat = AppRun.next()
        assertTrue(chat is PrivateChatActivity)
        // The opened chat carries Anna's id as its participant extra.
        assertEquals(anna, chat.intent.getLongExtra(PrivateChatActivity.PARTICIPANT_ID, 0))
    }

    @Test
    fun h_aStrangersChatOffersFriendship() {
        Friends.main(ben)
        val coins = Friends.server.state().coins(ben)
        // Opens a chat with David (user 4), who is not Ben's friend, directly by intent instead of
        // from the friend list.
        val chat = AppRun.follow(Intent(RuntimeEnvironment.getApplication(), PrivateChatActivity::class.java)
            .putExtra(PrivateChatActivity.PARTICIPANT_ID, 4L))
        assertTrue(AppRun.texts().toString(), AppRun.texts().containsAll(listOf("David*****", "Add this user as a friend for 20 coins to chat")))
        // Without friendship the input field is hidden.
        assertFalse(chat.findViewById<View>(R.id.etMessage).isShown)
        Friends.tap(chat, R.id.btnAddFriend)
        assertEquals(listOf("Friend request sent"), Friends.toast())
        assertEquals(1, Friends.relation(ben, 4))
        // The add button sends a request (status 1) and charges 20 coins.
        assertEquals(coins - 20, Friends.server.state().coins(ben))
    }

    @Test
    fun i_blocksFromTheChat() {
        val sam = Friends.newUser("Sam")
        Friends.befriend(sam, ben)
        val main = Friends.friendTab(ben)
        Friends.row(main, "Sam Test").findViewById<View>(R.id.lnMessage).performClick()
        val chat = AppRun.next()
        Friends.tap(chat, R.id.ivMoreAction)
        Friends.tap(chat, R.id.btnBlock)
        Friends.tap(chat, R.id.btnPositive)
        assertEquals(listOf("User blocked"), Friends.toast())
        assertEquals(5, Friends.relation(ben, sam))
        // After blocking, the input field is hidden again.
        assertFalse(chat.findViewById<View>(R.id.etMessage).isShown)
    }
}
