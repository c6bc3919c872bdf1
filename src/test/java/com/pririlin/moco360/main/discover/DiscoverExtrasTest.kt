/*
 * Checks two parts of Discover for user 2: the store button of the properties introduction dialog,
 * and the prompt that appears when nobody touches the phone during a call. For the prompt tests,
 * Discover.call matches user 4 and idle advances the main looper's clock until the prompt shows.
 * The server's chat status then tells whether the call went on (1) or ended (2).
 */
package com.pririlin.moco360.main.discover

import android.os.Looper
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.pririlin.moco360.AppRun
import com.pririlin.moco360.R
import com.pririlin.moco360.base.view.NotInteractionDialog
import com.pririlin.moco360.store.view.InAppProductActivity
import com.pririlin.moco360.store.view.IntroducePropertyDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The Discover page of a verified male (Ben). */
@RunWith(RobolectricTestRunner::class)
class DiscoverExtrasTest {
    @Test
    fun propertiesIntroductionLeadsToTheStoresPropertyPage() {
        val main = Discover.open(2)

        main.findViewById<View>(R.id.ivIntroduceProperty).performClick()
        AppRun.settle()
        // The settle after the click lets the dialog come up, so AppRun.dialog holds it by this
        // point.
        val dialog = AppRun.dialog as IntroducePropertyDialog
        dialog.findViewById<View>(R.id.btnDiscoverInStore)!!.performClick()
        // The button starts the store activity, and AppRun.next returns that new screen.
        val store = AppRun.next()

        assertTrue(store is InAppProductActivity)
        // The store opens on its fourth page, the properties (entrance effects) to rent.
        assertEquals(3, store.findViewById<ViewPager>(R.id.vpSwipe).currentItem)
        assertTrue(AppRun.texts().containsAll(listOf("Fireworks", "Golden wings", "Rent")))
        store.onBackPressed()
        AppRun.settle()
    }

    @Test
    fun idlePromptLetsTheUserStayInTheCall() {
        val main = Discover.open(2)
        val david = Discover.call(main, 4)

        idle()
        assertTrue(AppRun.texts().contains("I will stay here"))
        Discover.tap(AppRun.dialog!!.window!!.decorView, "I will stay here")

        assertNull(AppRun.dialog)
        assertEquals(1, Discover.server.state().videoChat(david.id).get("status").asInt)
        Discover.end(main, david)
    }

    @Test
    fun idlePromptDisconnectsAndSearchesAgain() {
        val main = Discover.open(2)
        val david = Discover.call(main, 4)

        idle()
        Discover.tap(AppRun.dialog!!.window!!.decorView, "Disconnect now")

        assertEquals(2, Discover.server.state().videoChat(david.id).get("status").asInt)
        assertTrue(Discover.until { Discover.server.state().isSearching(2) })
        // Cancels the new search from the searching overlay so user 2 leaves the queue. The
        // partner's room is then closed by hand, because the chat has already ended.
        Discover.view<View>(main, R.id.iSearchingForFriend).findViewById<View>(R.id.btnBack).performClick()
        AppRun.settle()
        david.room.disconnect()
    }

    /** Nobody touches the phone: time passes until the idle prompt shows (ten minutes). */
    private fun idle() {
        // 660 one-second steps allow up to eleven minutes of looper time. Once the prompt is
        // showing, the remaining steps skip idleFor, so the clock stops there.
        for (i in 1..660) if (AppRun.dialog !is NotInteractionDialog) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        AppRun.settle()
    }
}
