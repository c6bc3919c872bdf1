package com.pririlin.moco360.main.discover

import android.view.View
import android.widget.TextView
import com.android.billingclient.api.TestPurchases
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.pririlin.moco360.AppRun
import com.pririlin.moco360.R
import com.pririlin.moco360.store.view.OutOfCoinDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * The soft nudges of Chloe's random calls, one after another: the property nudge, the
 * gift nudge's coin offer, and the gift nudge.
 */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class SoftNudgeTest {
    private val state get() = Discover.server.state()

    init {
        // The console turns the nudges on; the home screen's coin packages: 100 (the cheapest, the
        // gift offer) and 1200 coins.
        FirebaseRemoteConfig.publish("gift_soft_nodges_enabled", "true")
        FirebaseRemoteConfig.publish("coin_package_on_screen_ids", "1,3")
    }

    /** Chloe spends coins on roses to Anna (as on an earlier day) while she has more than the given coins. */
    private fun spendDownTo(coins: Long) {
        while (state.coins(3) > coins) Discover.call(3, "POST", "/v1/engagement/gift/send", "{\"gift_id\":101,\"quantity\":1,\"receiver_id\":1,\"product\":\"pulse\"}")
    }

    @Test
    fun firstPropertyNudgeRentsTheEffectThatPlayed() {
        // Of the entrance effects only the fireworks (100 coins) are within Chloe's reach.
        spendDownTo(149)
        val coins = state.coins(3)
        val main = Discover.open(3)
        val david = Discover.call(main, 4)
        assertTrue(Discover.until(5) { AppRun.texts().contains("Chloe Martin, have you enjoyed the Fireworks ride?") })

        Discover.tap(AppRun.dialog!!.window!!.decorView, "Take it")

        assertEquals(coins - 100, state.coins(3))
        val bag = Discover.call(3, "GET", "/v1/engagement/user/bag?type_of_gift=entrance_effect")
        assertEquals(201, bag.getAsJsonObject("data").getAsJsonArray("entrance_effect")[0].asJsonObject.get("gift_id").asInt)
        Discover.end(main, david)
    }

    @Test
    fun secondGiftNudgeWithoutCoinsOffersTheCheapestPackage() {
        spendDownTo(9)
        val main = Discover.open(3)
        // With 10 coins or fewer the app offers coins shortly after the start: Chloe closes it
        // (open() closes it already when it came while she logged in).
        assertTrue(Discover.until(5) { ShadowDialog.getShownDialogs().any { it is OutOfCoinDialog } })
        (AppRun.dialog as? OutOfCoinDialog)?.onBackPressed()
        val ben = Discover.call(main, 2)
        val nudge = Discover.view<View>(main, R.id.snvSoftNodgesGift)
        assertTrue(Discover.until(12) { nudge.isShown })
        val coins = state.coins(3)

        Discover.tap(nudge, "Yes")

        assertEquals("You do not have enough coins.", Discover.toast())
        assertTrue(AppRun.texts().contains("Chloe Martin, get more coins to send gifts."))
        TestPurchases.approveNext("coins.100")
        AppRun.dialog!!.findViewById<View>(R.id.mpb).performClick()
        assertTrue(Discover.until { state.coins(3) == coins + 100 })
        Discover.end(main, ben)
    }

    @Test
    fun thenTheGiftNudgeSendsTheOfferedGift() {
        val main = Discover.open(3)
        val ben = Discover.call(main, 2)
        val nudge = Discover.view<View>(main, R.id.snvSoftNodgesGift)
        assertTrue(Discover.until(12) { nudge.isShown })
        assertEquals("Send Ben C***** a gift?", nudge.findViewById<TextView>(R.id.tvMessage).text.toString())
        val price = nudge.findViewById<TextView>(R.id.tvPrice).text.toString().substringAfter(" for ").substringBefore(" ").toLong()
        val coins = state.coins(3)

        Discover.tap(nudge, "Yes")

        assertEquals(coins - price, state.coins(3))
        assertEquals("gift", Discover.chat(ben).last().metaValuesAsMap["type"])
        assertEquals("You sent Ben C***** a gift", Discover.toast())
        Discover.end(main, ben)
    }
}
