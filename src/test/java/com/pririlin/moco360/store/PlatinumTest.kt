/*
 * Opens the store as user 2 on its default Platinum page and buys the Platinum subscription with a
 * purchase armed to succeed. It then collects the gift from the popup that follows. Direct server
 * calls check that this subscription is current and that the bag holds the entrance effect.
 */
package com.pririlin.moco360.store

import android.view.View
import com.android.billingclient.api.TestPurchases
import com.pririlin.moco360.AppRun
import com.pririlin.moco360.R
import com.pririlin.moco360.store.view.PlatinumCollectGiftDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Subscribing to Platinum, and its gift. */
@RunWith(RobolectricTestRunner::class)
class PlatinumTest {
    @Test
    fun platinumBringsTheCollectGiftPopupAndTheGiftInTheBag() {
        val store = StoreRun.openStore(2)
        // The Platinum page lists the gift that comes with it.
        assertTrue(StoreRun.texts(StoreRun.page(store)).containsAll(listOf("VIP car", "Golden wings", "Get 1000 coins")))

        // Armed before the tap on the price, so that the purchase this tap starts completes rather
        // than ending unpaid.
        TestPurchases.approveNext("vip.1month.platinum")
        StoreRun.page(store).findViewById<View>(R.id.lnDisplayPrice).performClick()
        assertTrue(StoreRun.settleUntil { AppRun.dialog is PlatinumCollectGiftDialog })
        assertTrue(AppRun.texts().containsAll(listOf("Golden wings", "30 days", "1000 coins", "Collect all")))
        AppRun.dialog!!.findViewById<View>(R.id.tvCollectAll).performClick()

        val token = StoreRun.server.login(2)
        val subscription = StoreRun.server.call("GET", "/pulse/v1/user/subscription/current", token, null)
        // The server's record is checked rather than the screen, so the purchase must have reached
        // the backend.
        assertEquals("vip.1month.platinum", subscription.getAsJsonObject("data").get("payment_subscription_id").asString)
        val bag = StoreRun.server.call("GET", "/v1/engagement/user/bag?type_of_gift=entrance_effect", token, null)
        // 202 is the gift id expected first in the entrance_effect list. The query asks for that
        // type only, so other kinds of bag item cannot take index 0.
        assertEquals(202, bag.getAsJsonObject("data").getAsJsonArray("entrance_effect")[0].asJsonObject.get("gift_id").asInt)
    }
}
