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

/** Renting needs enough coins (jobs 83 and 85). */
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
        assertEquals(30, StoreRun.coins(4))
        val bag = StoreRun.server.call("GET", "/v1/engagement/user/bag?type_of_gift=entrance_effect", StoreRun.server.login(4), null)
        assertEquals(0, bag.getAsJsonObject("data").getAsJsonArray("entrance_effect").size())
    }
}
