/*
 * A Robolectric test of the special coin offer for user 2. The offer dialog appears after the main
 * screen starts. A first purchase that is not approved closes it with no coins added, and the
 * countdown icon reopens it. TestPurchases.approveNext makes the next purchase of that product
 * succeed. After that, the coin balance, the toolbar and the server's offer status are each
 * awaited.
 */
package com.pririlin.moco360.store

import android.view.View
import com.android.billingclient.api.TestPurchases
import com.pririlin.moco360.AppRun
import com.pririlin.moco360.R
import com.pririlin.moco360.base.view.ToolbarView
import com.pririlin.moco360.store.view.SpecialOfferDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The special offer popup on the main screen and its countdown icon on Discover. */
@RunWith(RobolectricTestRunner::class)
class OfferTest {
    /**
     * Reads the status of the first offer in the server's reply to a query for statuses 0, 1 and 2
     * of type 1.
     */
    private fun offerStatus(): Int {
        val offers = StoreRun.server.call("GET", "/pulse/v1/user/offer?status=0&status=1&status=2&type=1", StoreRun.server.login(2), null)
        return offers.getAsJsonArray("data")[0].asJsonObject.get("status").asInt
    }

    @Test
    fun coinOfferIsShownAtStartAndCreditedWhenPaid() {
        val main = StoreRun.main(2)
        val before = StoreRun.coins(2)
        assertTrue(StoreRun.settleUntil { AppRun.dialog is SpecialOfferDialog })
        val texts = AppRun.texts()
        // The price is matched by shape only: a dollar sign, digits, then two decimals.
        assertTrue(texts.contains("Buy 800 coins") && texts.any { it.matches(Regex("""Only \$\d+\.\d\d""")) })

        // Unpaid, the popup closes and nothing is credited; the Discover countdown brings it back.
        AppRun.dialog!!.findViewById<View>(R.id.btnPurchase)!!.performClick()
        AppRun.settle()
        assertEquals(before, StoreRun.coins(2))
        val icon = main.findViewById<View>(R.id.icdSpecialOffer)
        assertTrue(icon.isShown)
        icon.performClick()
        AppRun.settle()

        TestPurchases.approveNext("coins.offer.800")
        AppRun.dialog!!.findViewById<View>(R.id.btnPurchase)!!.performClick()
        // The credit arrives asynchronously, so each check waits with settleUntil instead of
        // relying on a single settle.
        assertTrue(StoreRun.settleUntil { StoreRun.coins(2) == before + 800 })
        assertTrue(StoreRun.settleUntil { main.findViewById<ToolbarView>(R.id.tbTopBar).tvCoinsNumber.text.toString() == (before + 800).toString() })
        assertEquals(2, offerStatus())
        assertTrue(StoreRun.settleUntil { !icon.isShown })
    }
}
