package com.pririlin.moco360.store

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.TestPurchases
import com.pririlin.moco360.AppRun
import com.pririlin.moco360.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs 77 and 78: the store from the main screen's coins, and buying coins. */
@RunWith(RobolectricTestRunner::class)
class StoreTest {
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
        val pack550 = { StoreRun.page(store).findViewById<RecyclerView>(R.id.rvProducts).getChildAt(1).findViewById<View>(R.id.tvDisplayPrice) }

        // Unpaid: Play's sheet ends without a purchase, and nothing is credited.
        pack550().performClick()
        AppRun.settle()
        assertEquals(before, StoreRun.coins(2))
        assertNotEquals("Purchase successful", StoreRun.toast)

        TestPurchases.approveNext("coins.550")
        pack550().performClick()
        assertTrue(StoreRun.settleUntil { StoreRun.coins(2) == before + 550 })
        assertTrue(StoreRun.settleUntil { AppRun.texts().contains((before + 550).toString()) })
        assertEquals("Purchase successful", StoreRun.toast)
    }
}
