/*
 * Checks the bag screen that lists the entrance effects user 2 has rented. openBag sets the data
 * up on the store server, buying gifts 201 and 202 while the user still has 1000 coins. It then
 * taps through the store's property page and bag icon to reach the bag. One test reads the listed
 * names and the time left. The other taps an effect, then checks the server's choice and the
 * marked row.
 */
package com.pririlin.moco360.bag

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.pririlin.moco360.AppRun
import com.pririlin.moco360.R
import com.pririlin.moco360.bag.view.BagActivity
import com.pririlin.moco360.store.StoreRun
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The bag of rented entrance effects, and choosing the one to show. */
@RunWith(RobolectricTestRunner::class)
class BagTest {
    private fun openBag(): BagActivity {
        // Ben rented Fireworks (7 days) and Golden wings (3 days) earlier.
        val token = StoreRun.server.login(2)
        // 1000 coins means nothing has been bought yet, so both gifts are bought once even when
        // openBag runs again against the same server state.
        if (StoreRun.coins(2) == 1000L) for (gift in listOf(201, 202))
            StoreRun.server.call("POST", "/v1/engagement/gift/buy", token, """{"gift_id":$gift,"product":"pulse"}""")
        val store = StoreRun.openStore(2)
        store.findViewById<View>(R.id.lnProperty).performClick()
        AppRun.settle()
        StoreRun.page(store).findViewById<View>(R.id.ivBag).performClick()
        return AppRun.next() as BagActivity
    }

    @Test
    fun bagListsOwnedEffectsWithTheirTimeLeft() {
        val bag = openBag()
        val texts = AppRun.texts()
        // A 7-day rental that began less than a minute ago shows 6d 23h 59m, and a 3-day one shows
        // 2d 23h 59m, because the minutes round down.
        assertTrue(texts.containsAll(listOf("My bag", "Fireworks", "6d 23h 59m left", "Golden wings", "2d 23h 59m left")))
        // The bag has only the entrance effect list, so no tab offers another.
        assertFalse(bag.findViewById<View>(R.id.btnProfileFrame).isShown || bag.findViewById<View>(R.id.btnFreeGift).isShown)
    }

    @Test
    fun tappingAnEffectChoosesIt() {
        val bag = openBag()
        val items = bag.findViewById<RecyclerView>(R.id.rvProducts)
        // Finds the row by its text, so the test does not depend on the order of the rows.
        val wings = (0 until items.childCount).map { items.getChildAt(it) }.first { StoreRun.texts(it).contains("Golden wings") }
        wings.findViewById<View>(R.id.clRoot).performClick()
        AppRun.settle()

        // The choice is saved on the user's extension object; 202 is the gift bought as Golden
        // wings.
        assertEquals(202, StoreRun.server.state().user(2)!!.getAsJsonObject("extension").get("entrance_effect_id").asInt)
        // A row counts as chosen when its tvChoose view shows, and exactly one row, Golden wings,
        // must.
        val chosen = (0 until items.childCount).map { items.getChildAt(it) }.filter { it.findViewById<View>(R.id.tvChoose).isShown }
        assertEquals(listOf("Golden wings"), chosen.map { StoreRun.texts(it)[0] })
    }
}
