/*
 * Spends user 3's coins with a gift send made straight to the backend. It then starts the app,
 * waits for the out-of-coin dialog and checks its packages and prices. Last, it buys the 550 pack
 * from the dialog and reads the new balance from the server.
 */
package com.pririlin.moco360.store

import android.view.View
import com.android.billingclient.api.TestPurchases
import com.pririlin.moco360.AppRun
import com.pririlin.moco360.R
import com.pririlin.moco360.store.view.OutOfCoinDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The out-of-coin offer, shown at start to a user with 10 coins or fewer. */
@RunWith(RobolectricTestRunner::class)
class OutOfCoinTest {
    @Test
    fun offerAtStartSellsTheCoinPackage() {
        // Chloe spent 140 of her 150 coins on roses for Anna.
        StoreRun.server.call("POST", "/v1/engagement/gift/send", StoreRun.server.login(3), """{"gift_id":101,"receiver_id":1,"quantity":14}""")
        // 140 coins for 14 gifts makes gift 101 cost 10 each, which leaves exactly 10, the top of
        // the range that gets the offer.
        assertEquals(10, StoreRun.coins(3))

        StoreRun.main(3)
        assertTrue(StoreRun.settleUntil { AppRun.dialog is OutOfCoinDialog })
        val texts = AppRun.texts()
        assertTrue(texts.containsAll(listOf("You are out of coins", "300 coins", "550 coins")))
        assertTrue(texts.count { it.matches(Regex(""".*\$\d+\.\d\d.*""")) } >= 2)

        TestPurchases.approveNext("coins.550")
        AppRun.dialog!!.findViewById<View>(R.id.otbOneTimeBox)!!.performClick()
        AppRun.dialog!!.findViewById<View>(R.id.btnPurchase)!!.performClick()
        // 560 is the 10 left plus the 550 bought.
        assertTrue(StoreRun.settleUntil { StoreRun.coins(3) == 560L })
    }
}
