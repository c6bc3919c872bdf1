/*
 * Tests the conversation list MessageScreen shows for user 1, its search screen and the settings
 * button. conversations() has users 3 and then 2 each open a conversation with user 1 on the
 * server before the screen is built, so the first load already lists them, expected in that same
 * order.
 */
package com.pririlin.moco360.main.message

import android.view.View
import android.widget.EditText
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.pririlin.moco360.AppRun
import com.pririlin.moco360.R
import com.pririlin.moco360.main.history.Steps
import com.pririlin.moco360.main.message.view.ConversationDetailActivity
import com.pririlin.moco360.main.message.view.SearchConversationActivity
import com.pririlin.moco360.setting.view.GeneralActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The conversation list, its search and a conversation's screen. */
@RunWith(RobolectricTestRunner::class)
class ConversationListTest {
    private fun conversations(): MessageScreen {
        for (other in listOf(3L, 2L)) Steps.call(other, "POST", "/pulse/v1/conversation", "{\"members\":[1]}")
        return MessageScreen(1)
    }

    @Test
    fun listShowsMyConversationsAndOpensOne() {
        val screen = conversations()
        assertEquals(listOf(3L, 2L), screen.shown)
        // The refresh indicator must be off once the first load has finished.
        assertFalse(screen.fragment.requireView().findViewById<SwipeRefreshLayout>(R.id.srlMessage)!!.isRefreshing)
        val texts = Steps.texts(screen.fragment.requireView())
        assertTrue(texts.toString(), texts.containsAll(listOf("Chloe Martin", "Ben Carter")))
        screen.list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(ConversationDetailActivity::class.java, AppRun.next().javaClass)
    }

    @Test
    fun searchFiltersTheConversationsByName() {
        val screen = conversations()
        screen.fragment.requireView().findViewById<View>(R.id.tvSearch)!!.performClick()
        val search = AppRun.next() as SearchConversationActivity
        // Before anything is typed, the search lists both conversations.
        assertTrue(Steps.texts(search.window.decorView).toString(), "2 results" in Steps.texts(search.window.decorView))
        val field = search.findViewById<EditText>(R.id.etSearch)!!
        // The search waits for a second without typing.
        field.setText("chl")
        // Settling for 1.5 s runs past the one-second pause, so the query fires. "chl" matches
        // only Chloe Martin, which shows the match ignores case.
        AppRun.settle(1500)
        // The filter keeps only result counts and the two names, so other texts on the screen
        // cannot break the comparison.
        assertEquals(listOf("1 results", "Chloe Martin"), Steps.texts(search.window.decorView).filter { "result" in it || "Martin" in it || "Carter" in it })
        field.setText("zzz")
        // A query with no match shows tvRequirement and hides rvFriend.
        AppRun.settle(1500)
        assertEquals(View.VISIBLE, search.findViewById<View>(R.id.tvRequirement)!!.visibility)
        assertEquals(View.GONE, search.findViewById<View>(R.id.rvFriend)!!.visibility)
    }

    @Test
    fun settingsButtonOpensTheSettings() {
        // No conversation is created here; the button is checked on whatever list loads.
        val screen = MessageScreen(1)
        screen.fragment.requireView().findViewById<View>(R.id.ivSetting)!!.performClick()
        assertEquals(GeneralActivity::class.java, AppRun.next().javaClass)
    }
}
