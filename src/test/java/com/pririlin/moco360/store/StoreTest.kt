/*
 * Opens the store as user 2 and first checks each tab page with its prices. It then checks a coin
 * purchase that credits only once the billing flow is armed to succeed, and the analytics events
 * that purchase records. Last, it checks the offer shown on leaving the store without buying. Each
 * test starts from openStore, so the main screen's popup is already dismissed.
 */
package com.pririlin.moco360.store

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.TestPurchases
import com.pririlin.moco360.AppRun
import com.pririlin.moco360.R
import com.pririlin.moco360.analytic.Tracked
import com.pririlin.moco360.store.view.SpecialOfferDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The store from the main screen's coins, and buying coins, tracked. */
@RunWith(RobolectricTestRunner::class)
class StoreTest {
    /**
     * matches() needs the whole text to fit, so a price label must be exactly a dollar sign,
     * digits, a dot and two digits, such as $4.99.
     */
    private val price = Regex("""\$\d+\.\d\d""")

    @Test
    fun storeShowsEachTabWithTheBalanceAndPrices() {
        val store = StoreRun.openStore(2)
        assertTrue(AppRun.texts().containsAll(listOf("Store", StoreRun.coins(2).toString())))

        // The default page is Platinum; each tab then shows its own page.
        val platinum = StoreRun.texts(StoreRun.page(store))
        assertTrue(platinum.contains("Platinum crown") && platinum.any { it.matches(price) })
        store.findViewById<View>(R.id.lnVipPackage).performClick()
        AppRun.settle()
        val vip = StoreRun.texts(StoreRun.page(store))
        assertTrue(vip.contains("VIP badge") && vip.contains("Get 300 coins") && vip.any { it.matches(price) })
        store.findViewById<View>(R.id.lnCoins).performClick()
        AppRun.settle()
        val coins = StoreRun.texts(StoreRun.page(store))
        // StoreRun.texts walks children in order, so each pack's price is expected as the visible
        // text right after its name.
        for (name in listOf("100 coins", "550 coins", "1200 coins")) assertTrue(coins[coins.indexOf(name) + 1].matches(price))
        store.findViewById<View>(R.id.lnProperty).performClick()
        AppRun.settle()
        assertTrue(StoreRun.texts(StoreRun.page(store)).containsAll(listOf("Fireworks", "7 days", "Golden wings", "Rent")))
    }

    @Test
    fun coinsAreCreditedOnlyForAPurchasePlayCompletes() {
        val store = StoreRun.openStore(2)
        store.findViewById<View>(R.id.lnCoins).performClick()
        AppRun.settle()
        val before = StoreRun.coins(2)
        // A lambda, so the row is looked up afresh at each tap. Child 1 is the second row, the 550
        // pack in the 100, 550, 1200 order.
        val pack550 = { StoreRun.page(store).findViewById<RecyclerView>(R.id.rvProducts).getChildAt(1).findViewById<View>(R.id.tvDisplayPrice) }

        // Unpaid: Play's sheet ends without a purchase, and nothing is credited.
        pack550().performClick()
        AppRun.settle()
        assertEquals(before, StoreRun.coins(2))
        // A negative check rather than a null check, since the latest toast may be an older one or
        // none.
        assertNotEquals("Purchase successful", StoreRun.toast)

        TestPurchases.approveNext("coins.550")
        pack550().performClick()
        assertTrue(StoreRun.settleUntil { StoreRun.coins(2) == before + 550 })
        // The server credit alone does not prove the screen shows it, so the new total is also
        // awaited in the visible texts.
        assertTrue(StoreRun.settleUntil { AppRun.texts().contains((before + 550).toString()) })
        assertEquals("Purchase successful", StoreRun.toast)

        // Tracked with the pack's price (the backend's, in micros) and Play's for Tenjin.
        val paid = Tracked.firebase("Payment_Successful")!!
        assertEquals(listOf("2", "coins.550", "IAP"), listOf("User Id", "Store Product Id", "Payment Type").map { paid.getString(it) })
        // The price is read back as a double and compared within 1e-6, so rounding does not fail
        // the check.
        assertEquals(4.99, paid.getDouble("Payment Value"), 1e-6)
        assertEquals("coins.550", Tracked.cleverTap("Payment Successful")!!["Store Product Id"])
        val micros = store.mViewModel.appShareData.findInAppProductModel("coins.550")!!.skuDetails!!.priceAmountMicros
        // The expected string divides micros as a float before widening, so it carries the same
        // rounding. For example, 4_990_000 micros gives 4.99f, which prints as 4.989999771118164,
        // not 4.99.
        assertEquals("coins.550 USD 1 ${(micros / 1_000_000f).toDouble()}", Tracked.tenjin.transactions.last())
    }

    @Test
    fun leavingTheStoreWithoutBuyingOffersTheCoinOffer() {
        val store = StoreRun.openStore(2)
        store.findViewById<View>(R.id.tbTopBar).findViewById<View>(R.id.ivBack).performClick()
        AppRun.settle()
        // Back does not close the store: the special offer dialog opens instead, and the activity
        // is not finishing.
        assertTrue(AppRun.dialog is SpecialOfferDialog)
        assertTrue(AppRun.texts().contains("Buy 800 coins"))
        assertFalse(store.isFinishing)
    }
}
