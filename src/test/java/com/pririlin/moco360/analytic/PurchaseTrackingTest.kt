/*
 * Checks what a CleverTap popup's purchase button does with coin purchases. Each test feeds button
 * payloads straight to the listener CleverTap holds, through click, which then settles the app.
 * The first test opens the coins store and buys with nothing approved, so every attempt fails and
 * only the counters and events move. The second test sends the same purchase from the settings
 * screen, with an approval queued, and checks that neither coins nor Tenjin transactions change.
 */
package com.pririlin.moco360.analytic

import com.android.billingclient.api.TestPurchases
import com.pririlin.moco360.AppRun
import com.pririlin.moco360.main.history.Steps
import com.pririlin.moco360.setting.view.GeneralActivity
import com.pririlin.moco360.store.view.InAppProductActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A CleverTap popup's purchase button buys coins through Play Billing on a
 * store screen, and the purchase is tracked with the values the app computes.
 */
@RunWith(RobolectricTestRunner::class)
class PurchaseTrackingTest {
    /**
     * Runs the listener and then settles, so any screen or billing flow the button starts has
     * finished before the caller asserts.
     */
    private fun click(vararg payload: Pair<String, String>) {
        Tracked.cleverTap.inAppNotificationButtonListener.onInAppButtonClick(hashMapOf(*payload))
        AppRun.settle()
    }

    /**
     * The "view" entry names the screen the purchase belongs to, and the second test sends it
     * while another screen is in front.
     */
    private fun buyCoins() = click("action" to "purchase", "type" to "coin package", "id" to "coins.100",
        "view" to "Coins Store Screen", "en_success" to "Enjoy your coins")

    /**
     * Logs in user 2 and opens the store by a navigate button; the cast fails if any other
     * activity comes up next.
     */
    private fun openStore(): InAppProductActivity {
        Steps.login(2)
        click("action" to "navigate", "view" to "Coins Store Screen")
        return AppRun.next() as InAppProductActivity
    }

    @Test
    fun unpaidPurchasesAreCountedAndEveryThirdIsReported() {
        openStore()
        val coins = Steps.server.state().coins(2)
        // A fresh profile may lack the counter, so null counts as 0; after three failures it must
        // read failed + 3.
        val failed = (Tracked.profile("Amount Of Failed Transactions") as Long?) ?: 0L
        buyCoins()
        buyCoins()
        // Two failures report nothing, and the third sends Payment_Failed with the product id.
        assertEquals(null, Tracked.firebase("Payment_Failed"))
        buyCoins()
        assertEquals("coins.100", Tracked.firebase("Payment_Failed")!!.getString("Store Product Id"))
        assertEquals(failed + 3, Tracked.profile("Amount Of Failed Transactions"))
        assertEquals(coins, Steps.server.state().coins(2))
    }

    @Test
    fun aPurchaseButtonOutsideTheStoreScreensDoesNothing() {
        val main = Steps.login(2)
        Steps.navigateFromProfile(main, "/settings")
        assertEquals(GeneralActivity::class.java, AppRun.next().javaClass)
        val coins = Steps.server.state().coins(2)
        val transactions = Tracked.tenjin.transactions.size
        // An approval for coins.100 is queued, so a purchase started here would succeed; unchanged
        // coins and transactions show none started, and reset drops the unused approval.
        TestPurchases.approveNext("coins.100")
        buyCoins()
        assertEquals(coins, Steps.server.state().coins(2))
        assertEquals(transactions, Tracked.tenjin.transactions.size)
        TestPurchases.reset()
    }
}
