/*
 * Opens the store as user 4, switches to the property tab, picks the first item and taps rent. It
 * then checks that the out-of-coin dialog appears, that the server balance is unchanged and that
 * the bag screen reports nothing.
 */
package com.pririlin.moco360.store

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.pririlin.moco360.AppRun
import com.pririlin.moco360.R
import com.pririlin.moco360.store.view.OutOfCoinDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Renting needs enough coins. */
@RunWith(RobolectricTestRunner::class)
class RentRulesTest {
    @Test
    fun tooFewCoinsOpenTheOutOfCoinOfferAndRentNothing() {
        // David has 30 coins; Fireworks costs 100.
        val store = StoreRun.openStore(4)
        store.findViewById<View>(R.id.lnProperty).performClick()
        AppRun.settle()
        val page = StoreRun.page(store)
        page.findViewById<RecyclerView>(R.id.rvProducts).getChildAt(0).findViewById<View>(R.id.clRoot).performClick()
        page.findViewById<View>(R.id.tvRend).performClick()
        AppRun.settle()

        assertTrue(AppRun.dialog is OutOfCoinDialog)
        // 30 is the balance before the tap, so an equal value shows that no coins were taken.
        assertEquals(30, StoreRun.coins(4))
        // Nothing was rented: the bag is empty.
        AppRun.dialog!!.dismiss()
        page.findViewById<View>(R.id.ivBag).performClick()
        // The bag opens as a new screen, which AppRun.next switches to before its texts are read.
        AppRun.next()
        assertTrue(AppRun.texts().contains("Your bag is empty"))
    }
}
