package com.pririlin.moco360.store

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.TestPurchases
import com.pririlin.moco360.AppRun
import com.pririlin.moco360.base.model.AppBillingClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A purchase Play holds but the server never verified is verified at the next start. */
@RunWith(RobolectricTestRunner::class)
class ReverifyTest {
    @Test
    fun unverifiedPurchaseIsCreditedAfterStart() {
        val app = RuntimeEnvironment.getApplication()
        TestPurchases.ownedFromEarlierRun(app.packageName, "coins.550", BillingClient.SkuType.INAPP)

        // At start nobody is logged in, so the server refuses the first verification; the
        // purchase stays queued and goes through once David has logged in.
        StoreRun.main(4)
        assertTrue(StoreRun.settleUntil { StoreRun.coins(4) == 580L })
        // Verified, it is consumed at Play.
        assertTrue(StoreRun.settleUntil {
            AppBillingClient.getInstance(app).queryPurchases(BillingClient.SkuType.INAPP).purchasesList!!.isEmpty()
        })
        assertEquals("580", StoreRun.texts(StoreRun.openStore(4).findViewById(com.pririlin.moco360.R.id.tbTopBar))[1])
    }
}
