/*
 * Tests the session timer of a call between two men, set up through remote config. The first
 * milestone is 8 s with a rose, and the second adds 20 s with a heart. JUnit makes a new instance
 * for each test, so init publishes the settings before every test's Discover.open. timedCall
 * starts the call with user 4 and waits for the timer bar. The tests then pay milestone gifts from
 * the bar, or let the time run out and either send a gift from the out-of-time panel or let the
 * chat end and a new search start.
 */
package com.pririlin.moco360.main.discover

import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.pririlin.moco360.AppRun
import com.pririlin.moco360.R
import com.pririlin.moco360.main.discover.view.SessionTimerView
import com.pririlin.moco360.main.view.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The session timer of a random call between two men (Ben and David), with gift milestones. */
@RunWith(RobolectricTestRunner::class)
class SessionTimerTest {
    private val state get() = Discover.server.state()

    init {
        // The console turns the timer on: 8 s, then a rose; 20 s more, then a heart.
        FirebaseRemoteConfig.publish("session_timer_enabled", "true")
        FirebaseRemoteConfig.publish("session_timer_data_male_male",
            "{\"coin_package_id\":1,\"milestones\":[{\"index\":0,\"duration\":8,\"gift_id\":101},{\"index\":1,\"duration\":20,\"gift_id\":102}]}")
    }

    /** Ben calls David; the timer bar comes up once the entrance effects have played. */
    private fun timedCall(): Triple<MainActivity, Discover.Partner, SessionTimerView> {
        val main = Discover.open(2)
        val david = Discover.call(main, 4)
        val timer = Discover.view<SessionTimerView>(main, R.id.stTimer)
        // The bar comes up within 5 s, once the entrance effects have played.
        assertTrue(Discover.until(5) { timer.isShown })
        return Triple(main, david, timer)
    }

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /**
     * Turns "m:ss" into seconds, so "0:07" gives 0 * 60 + 7 = 7.
     */
    private fun seconds(timer: View) = text(timer, R.id.tvTimeLeft).split(":").let { it[0].toInt() * 60 + it[1].toInt() }

    @Test
    fun milestoneGiftIsSentAndAddsTime() {
        val (main, david, timer) = timedCall()
        val coins = state.coins(2)
        val info = timer.findViewById<View>(R.id.giGiftInfo)
        assertEquals("Rose", text(info, R.id.tvGiftName))
        assertEquals("+8 sec", text(info, R.id.tvPlusDuration))
        // Waits until the countdown has dropped below the starting 8 s but has not yet reached
        // zero.
        assertTrue(Discover.until(3) { seconds(timer) in 1..7 })
        val left = seconds(timer)

        info.performClick()
        AppRun.settle()

        // The rose is paid and gives its 8 s; the heart is next, the last.
        assertEquals(coins - 10, state.coins(2))
        // The rose adds 8 s, and one tick may pass between the two readings. With 5 s left, the
        // bar must show at least 12.
        assertTrue(seconds(timer) >= left + 7)
        assertEquals("Heart", text(info, R.id.tvGiftName))
        info.performClick()
        AppRun.settle()
        // The heart costs 20 coins, so the total spent is 10 + 20 = 30.
        assertEquals(coins - 30, state.coins(2))
        // Once the last milestone is paid, the bar hides.
        assertFalse(timer.isShown)
        Discover.end(main, david)
    }

    @Test
    fun outOfTimeGiftKeepsTheChatGoing() {
        val (main, david, _) = timedCall()
        val outOfTime = Discover.view<View>(main, R.id.ootTimer)
        // The 8 s run out, and the out-of-time panel shows within 10 s.
        assertTrue(Discover.until(10) { outOfTime.isShown })
        val coins = state.coins(2)

        outOfTime.findViewById<View>(R.id.btnSendGift).performClick()
        AppRun.settle()

        assertEquals(coins - 10, state.coins(2))
        assertFalse(outOfTime.isShown)
        // The panel's 5 s pass and the chat goes on (the rose gave 8 s).
        assertFalse(Discover.until(6) { state.videoChat(david.id).get("status").asInt == 2 })
        Discover.end(main, david)
    }

    @Test
    fun outOfTimeWithoutAGiftEndsTheChatAndSearchesAgain() {
        val (main, david, _) = timedCall()
        val outOfTime = Discover.view<View>(main, R.id.ootTimer)
        assertTrue(Discover.until(10) { outOfTime.isShown })

        // The panel's time passes without a gift, and the server marks the chat ended within 8 s.
        assertTrue(Discover.until(8) { state.videoChat(david.id).get("status").asInt == 2 })
        assertTrue(Discover.until { state.isSearching(2) })
        // The app searches again while staying on the call page.
        assertEquals(1, main.findViewById<ViewPager>(R.id.vpSwipe).currentItem)
        // Cancels the new search and leaves user 4's room, because both sides have already ended
        // the chat.
        Discover.view<View>(main, R.id.iSearchingForFriend).findViewById<View>(R.id.btnBack).performClick()
        AppRun.settle()
        david.room.disconnect()
    }
}
