package com.pririlin.moco360.store

import android.content.Intent
import android.view.View
import android.webkit.WebView
import com.pririlin.moco360.AppRun
import com.pririlin.moco360.R
import com.pririlin.moco360.store.view.SurveyChangePlanDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A subscriber's plan button opens the change-plan survey; cancelling goes to Play. */
@RunWith(RobolectricTestRunner::class)
class ChangePlanTest {
    @Test
    fun subscriberGetsTheSurveyAndThePlaySubscriptionsPage() {
        // David subscribed to VIP earlier (on another phone): the server verified that purchase.
        val token = StoreRun.server.login(4)
        StoreRun.server.call("POST", "/pulse/v1/iap/verify", token, """{"os":1,"iap_product_id":"vip.1month","receipt_data":"earlier-purchase"}""")

        // Changing to Platinum opens the survey instead of Play.
        val store = StoreRun.openStore(4)
        StoreRun.page(store).findViewById<View>(R.id.lnDisplayPrice).performClick()
        AppRun.settle()
        val survey = AppRun.dialog as SurveyChangePlanDialog
        val url = shadowOf(survey.findViewById<WebView>(R.id.wvSurveyChangePlan)!!).lastLoadedUrl
        assertTrue(url.startsWith("https://survey.example/app/subscription-survey?token=api.4."))
        survey.findViewById<View>(R.id.ivCancel)!!.performClick()
        AppRun.settle()
        assertNull(AppRun.dialog)

        // The VIP page shows the current package and cancelling it in Play.
        store.findViewById<View>(R.id.lnVipPackage).performClick()
        AppRun.settle()
        assertTrue(StoreRun.texts(StoreRun.page(store)).containsAll(listOf("Your current package", "Cancel subscription")))
        StoreRun.page(store).findViewById<View>(R.id.btnCancelSubscription).performClick()
        val play = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, play.action)
        assertEquals("https://play.google.com/store/account/subscriptions", play.dataString)
    }
}
