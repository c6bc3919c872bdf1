/*
 * Opens the store as user 2 on the VIP tab and taps the price twice. The first tap is unarmed, and
 * the server must still report the user as not premium. The second comes with the vip.1month
 * purchase armed, after which the test checks the premium flag, the month's 300 coins and the
 * current-package page.
 */
package com.pririlin.moco360.store

import android.view.View
import com.android.billingclient.api.TestPurchases
import com.pririlin.moco360.AppRun
import com.pririlin.moco360.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Subscribing to VIP from the store. */
@RunWith(RobolectricTestRunner::class)
class SubscriptionTest {
    @Test
    fun vipIsSubscribedOnlyWhenPlayCompletesThePurchase() {
        val store = StoreRun.openStore(2)
        store.findViewById<View>(R.id.lnVipPackage).performClick()
        AppRun.settle()
        val before = StoreRun.coins(2)

        StoreRun.page(store).findViewById<View>(R.id.lnDisplayPrice).performClick()
        AppRun.settle()
        // The unarmed tap's purchase does not complete, so the server's user record must still say
        // not premium.
        assertFalse(StoreRun.server.state().user(2)!!.get("is_premium").asBoolean)

        TestPurchases.approveNext("vip.1month")
        StoreRun.page(store).findViewById<View>(R.id.lnDisplayPrice).performClick()
        assertTrue(StoreRun.settleUntil { StoreRun.server.state().user(2)!!.get("is_premium").asBoolean })
        // The month's free coins come with it, and the page turns to the current package.
        assertEquals(before + 300, StoreRun.coins(2))
        // The page changes after the purchase settles, so the renewal text is polled before the
        // fixed labels are read.
        assertTrue(StoreRun.settleUntil { StoreRun.texts(StoreRun.page(store)).any { it.startsWith("Renews on") } })
        assertTrue(StoreRun.texts(StoreRun.page(store)).containsAll(listOf("Your current package", "Cancel subscription")))
    }
}
