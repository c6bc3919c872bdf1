package com.pririlin.moco360.main.history

import android.view.View
import com.pririlin.moco360.AppRun
import com.pririlin.moco360.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Adding a stranger from a history card costs the add-friend fee in coins. */
@RunWith(RobolectricTestRunner::class)
class HistoryAddFriendTest {
    private fun requestsTo(userId: Long) =
        Steps.call(userId, "GET", "/pulse/v1/user/friend-request")["data"].asJsonArray.map { it.asJsonObject["sender"].asJsonObject["id"].asLong }

    @Test
    fun addingAFriendPaysTheFeeUntilTheCoinsRunOut() {
        // David (user 4) has 30 coins; the fee is 20.
        Steps.videoChat(2, 4)
        Steps.videoChat(3, 4)
        val history = HistoryScreen(4)
        assertEquals(listOf(3L, 2L), history.shown)

        history.card(0).ivAddFriend!!.performClick()
        AppRun.settle()
        assertTrue(Steps.dialogTexts().toString(), Steps.dialogTexts().any { "20" in it })
        Steps.tapInDialog(R.id.sbPurchase)
        assertEquals(10, Steps.server.state().coins(4))
        assertEquals(listOf(4L), requestsTo(3))
        assertEquals(View.VISIBLE, history.card(0).tvPendingRequest!!.visibility)

        // Now 10 coins are left: the fee dialog turns to the out-of-coins offer.
        history.card(1).ivAddFriend!!.performClick()
        AppRun.settle()
        Steps.tapInDialog(R.id.sbPurchase)
        assertEquals(10, Steps.server.state().coins(4))
        assertEquals(emptyList<Long>(), requestsTo(2))
        assertTrue(Steps.dialogTexts().toString(), Steps.dialogTexts().isNotEmpty())
    }
}
