/*
 * Checks the daily free-female-call task of user 2, a verified male. The init block publishes the
 * remote-config flags before every test. A test opens the task's detail dialog through the small
 * task view, then taps its buttons by label. The effects are read back from the backend: match
 * progress, video-chat status, coin balance and available free calls. Matches need another user
 * searching at the same time, so the partner side is started before the app's button is tapped.
 */
package com.pririlin.moco360.main.discover

import android.view.View
import android.widget.TextView
import com.android.billingclient.api.TestPurchases
import androidx.viewpager.widget.ViewPager
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.pririlin.moco360.AppRun
import com.pririlin.moco360.R
import com.pririlin.moco360.main.view.DailyLoginBonusDialog
import com.pririlin.moco360.main.view.DailyTaskDetailDialog
import com.pririlin.moco360.main.view.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.TimeUnit

/** The daily free-female-call task of a verified male (Ben). */
@RunWith(RobolectricTestRunner::class)
class DailyTaskTest {
    /**
     * A getter, so every read asks the server for fresh state.
     */
    private val state get() = Discover.server.state()

    /**
     * JUnit builds a new instance for each test method, so these flags are published again before
     * every test opens the main screen.
     */
    init {
        // The console turns the free-female section on, with the 550-coin package to buy calls.
        FirebaseRemoteConfig.publish("free_female_session_enabled", "true")
        FirebaseRemoteConfig.publish("daily_task_most_popular_package", "2")
    }

    /**
     * Opens the task's detail dialog and returns its window's root view, so that buttons can be
     * tapped by their text.
     */
    private fun detail(main: MainActivity): View {
        main.findViewById<View>(R.id.dlsDailyTaskSmall).performClick()
        AppRun.settle()
        assertTrue(AppRun.dialog is DailyTaskDetailDialog)
        return AppRun.dialog!!.window!!.decorView
    }

    @Test
    fun goStartsARandomMatchThatCountsForTheTask() {
        val main = Discover.open(2)
        // The current progress is read first. The expected labels are built from it: with 1 match
        // made, the dialog shows "1/3" and, after one more, "2/3".
        val matches = Discover.call(2, "GET", "/v1/engagement/free-call").getAsJsonObject("data").get("free_calls_match_progress_current").asInt
        val dialog = detail(main)
        // The list of on-screen texts is the failure message, to show what was displayed instead.
        assertTrue(AppRun.texts().toString(), AppRun.texts().containsAll(listOf("$matches/3", "Make 3 random matches", "Buy 55 more calls for $2.99")))

        // The partner starts searching before Go is tapped, so the app's search finds someone to
        // match.
        val david = Discover.match(4)
        Discover.tap(dialog, "Go")
        val partner = david.get(20, TimeUnit.SECONDS)
        AppRun.settle()

        // The swipe pager moves to page 1, the call page, once matched.
        assertEquals(1, main.findViewById<ViewPager>(R.id.vpSwipe).currentItem)
        assertEquals(1, state.videoChat(partner.id).get("status").asInt)
        Discover.end(main, partner)
        detail(main)
        // The finished match counts for the task.
        assertTrue(AppRun.texts().toString(), AppRun.texts().contains("${matches + 1}/3"))
    }

    @Test
    fun buyMoreCallsPaysForTheMostPopularCoinPackage() {
        val main = Discover.open(2)
        val coins = state.coins(2)
        val dialog = detail(main)

        // Only the next purchase of the coins.550 product is approved.
        TestPurchases.approveNext("coins.550")
        Discover.tap(dialog, "Buy 55 more calls for $2.99")

        // The button buys the package configured as most popular, and the balance grows by its 550
        // coins.
        assertTrue(Discover.until { state.coins(2) == coins + 550 })
    }

    @Test
    fun freeCallEarnedByMatchesFindsAWomanForFree() {
        val main = Discover.open(2)
        // Earlier today Ben made the task's matches (with Chloe): the task now holds a free call.
        while (Discover.call(2, "GET", "/v1/engagement/free-call").getAsJsonObject("data").get("available_free_calls").asInt == 0) {
            val chloe = Discover.search(3)
            val id = Discover.call(2, "POST", "/pulse/v1/video-chat/search", "{\"gender\":0}").getAsJsonObject("data").get("id").asLong
            chloe.get(20, TimeUnit.SECONDS)
            for (u in listOf(2L, 3L)) Discover.call(u, "PUT", "/pulse/v1/video-chat/$id", "{\"status\":1}")
            Discover.call(2, "PUT", "/pulse/v1/video-chat/$id", "{\"status\":2}")
        }
        // Opening the main screen again is what makes it read the newly earned free call.
        val again = Discover.open(2)
        val coins = state.coins(2)
        // The next start greets him with the daily bonus (closed at start).
        assertTrue(ShadowDialog.getShownDialogs().any { it is DailyLoginBonusDialog })
        // The free-call counter updates asynchronously, so the test waits until it reads 1.
        assertTrue(Discover.until { again.findViewById<TextView>(R.id.tvNumberOfFreeFemaleCallTop).text == "1" })
        val dialog = detail(again)
        assertTrue(AppRun.texts().contains("You have 1 free calls"))

        val anna = Discover.match(1)
        Discover.tap(dialog, "You have 1 free calls")
        val partner = anna.get(20, TimeUnit.SECONDS)
        AppRun.settle()

        // Matched with Anna for the free call: no gender-filter fee, and the free call is used.
        assertEquals("1", partner.userId)
        // The balance is unchanged: the free call takes no gender-filter fee.
        assertEquals(coins, state.coins(2))
        // The free call is used up by this match.
        assertEquals(0, Discover.call(2, "GET", "/v1/engagement/free-call").getAsJsonObject("data").get("available_free_calls").asInt)
        Discover.end(again, partner)
    }
}
