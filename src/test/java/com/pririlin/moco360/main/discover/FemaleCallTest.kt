package com.pririlin.moco360.main.discover

import android.view.View
import com.pririlin.moco360.AppRun
import com.pririlin.moco360.base.view.ToolbarView
import com.pririlin.moco360.R
import com.pririlin.moco360.main.discover.Discover.send
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules for a verified female in a random call (Anna). */
@RunWith(RobolectricTestRunner::class)
class FemaleCallTest {
    private val state get() = Discover.server.state()

    @Test
    fun giftFromTheStrangerIsShownAndItsGemsCounted() {
        val main = Discover.open(1)
        val ben = Discover.call(main, 2)
        val balance = Discover.view<View>(main, R.id.iSearchingForFriend).findViewById<ToolbarView>(R.id.tbTopBar).tvCoinsNumber
        assertEquals("120", balance.text.toString())

        // Ben's phone pays for a rose and sends it in the call's chat thread.
        Discover.call(2, "POST", "/v1/engagement/gift/send", "{\"gift_id\":101,\"quantity\":1,\"receiver_id\":1,\"product\":\"pulse\"}")
        ben.send("gift", "{\"type\":\"0\",\"data\":{\"id\":101,\"category_id\":1,\"quantity\":1,\"show_in_chat_box\":false}}")

        assertTrue(Discover.shows(main, "Ben C***** sent Anna Lee 1 Rose"))
        // A verified female gains the rose's gems, shown as her balance.
        assertEquals("124", balance.text.toString())
        Discover.end(main, ben)
    }
}
