/*
 * Checks gifts that user 2 sends to user 4 from the gallery sheet during a call. The first test
 * sends one Rose and follows the gift to three places: the server's coin and gem counts, the
 * on-screen banner, and the call's chat thread. The second picks a Sports car and raises the
 * quantity to 10, which costs more than user 2's coins. The server then takes nothing, a toast
 * explains why, and a coin store sheet opens above the gallery.
 */
package com.pririlin.moco360.main.discover

import android.widget.TextView
import com.pririlin.moco360.AppRun
import com.pririlin.moco360.R
import com.pririlin.moco360.main.discover.view.VideoChatGiftActionView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Gifts sent in a random call, paid with coins. */
@RunWith(RobolectricTestRunner::class)
class GiftTest {
    private val state get() = Discover.server.state()

    @Test
    fun giftFromTheGalleryIsPaidAndShownToBoth() {
        val main = Discover.open(2)
        val david = Discover.call(main, 4)
        // Read before the gift, so the assertion below measures only the rose's effect.
        val gems = state.user(4).getAsJsonObject("extension").get("gems_available").asLong

        Discover.view<VideoChatGiftActionView>(main, R.id.gaGiftAction).performOnGiftClick()
        AppRun.settle()
        val gallery = AppRun.dialog!!.window!!.decorView
        Discover.tap(gallery, "Rose")
        Discover.tap(gallery, "Send")

        // The server took Ben's coins and gave David the rose's gems.
        assertEquals(990, state.coins(2))
        // A rose adds 4 gems to the receiver.
        assertEquals(gems + 4, state.user(4).getAsJsonObject("extension").get("gems_available").asLong)
        assertTrue(Discover.shows(main, "Ben Carter sent David***** 1 Rose"))
        // The gift went to David's phone in the call's chat thread.
        assertEquals("gift", Discover.chat(david).last().metaValuesAsMap["type"])
        Discover.end(main, david)
    }

    @Test
    fun giftBeyondTheCoinsOpensTheCoinStoreInstead() {
        val main = Discover.open(2)
        val david = Discover.call(main, 4)
        val coins = state.coins(2)

        Discover.view<VideoChatGiftActionView>(main, R.id.gaGiftAction).performOnGiftClick()
        AppRun.settle()
        val sheet = AppRun.dialog!!
        val gallery = sheet.window!!.decorView
        Discover.tap(gallery, "Luxury")
        Discover.tap(gallery, "Sports car")
        // The quantity control shows "1" and opens a popup list. The next line picks 10 from the
        // application's latest popup window.
        Discover.tap(gallery, "1")
        Discover.tap(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView, "10")
        Discover.tap(gallery, "Send")

        assertEquals("You do not have enough coins.", Discover.toast())
        assertEquals(coins, state.coins(2))
        // The coin store sheet opens over the gallery, with the coin packages.
        assertTrue(AppRun.dialog !== sheet && AppRun.texts().containsAll(listOf("Store", "550", "1200")))
        Discover.end(main, david)
    }
}
