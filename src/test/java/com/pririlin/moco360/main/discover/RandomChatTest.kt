/*
 * Tests random video chats for user 2. Discover.call has the partner search on a background thread
 * while user 2 swipes, so both meet on the server, and the partner joins the Twilio room. The
 * tests check a match, a skip to the next stranger, the end button, a cancel while searching, and
 * the mic toggle. Results are read from both sides: the app's views and pager page, and the
 * server's chat status (1 while matched, 2 once ended), its search queue and its history.
 */
package com.pririlin.moco360.main.discover

import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.pririlin.moco360.AppRun
import com.pririlin.moco360.R
import com.pririlin.moco360.base.view.NonSwipeableViewPager
import com.pririlin.moco360.main.discover.view.VideoChatBottomActionView
import com.pririlin.moco360.main.discover.view.VideoChatParticipantView
import com.pririlin.moco360.rtc.twilio.TwilioClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

/** A random video chat started by a swipe, skipped, ended and muted. */
@RunWith(RobolectricTestRunner::class)
class RandomChatTest {
    private val state get() = Discover.server.state()

    @Test
    fun swipeMatchesTwoSearchingUsersAndShowsTheStranger() {
        val main = Discover.open(2)
        val david = Discover.call(main, 4)

        val info = Discover.view<VideoChatParticipantView>(main, R.id.pvParticipantInfo)
        assertEquals("David*****", info.tvTitle.text.toString())
        assertEquals("South Korea", info.tvSubTitle.text.toString())
        assertEquals(View.GONE, main.mVideoChatFragment.getSearchingFriendVisibility())
        // Both joined the room: the server counts the chat as a match, in both users' history.
        assertEquals(1, state.videoChat(david.id).get("status").asInt)
        // The first entry of user 2's chat history names user 4.
        assertEquals(4, Discover.call(2, "GET", "/pulse/v1/video-chat").getAsJsonArray("data")[0].asJsonObject.get("user_id").asInt)
        Discover.end(main, david)
    }

    @Test
    fun swipingAgainSkipsToTheNextStranger() {
        val main = Discover.open(2)
        val david = Discover.call(main, 4)
        val pager = main.findViewById<NonSwipeableViewPager>(R.id.vpSwipe)
        // The pager lets the user swipe on only after the first seconds of the call.
        assertFalse(pager.isSwipeable)
        // Waits up to 8 s for the pager to allow swiping. Only then does the next Discover.call's
        // swipe act as a skip.
        assertTrue(Discover.until(8) { pager.isSwipeable })

        val chloe = Discover.call(main, 3)

        assertEquals("Chloe*****", Discover.view<VideoChatParticipantView>(main, R.id.pvParticipantInfo).tvTitle.text.toString())
        // The pager stays on the call page, page 1, after the skip.
        assertTrue(Discover.until { pager.currentItem == 1 })
        val ended = state.videoChat(david.id)
        assertEquals(2, ended.get("status").asInt)
        // The skipped chat was closed with a recorded duration above 5.
        assertTrue(ended.get("duration").asLong > 5)
        assertEquals(1, state.videoChat(chloe.id).get("status").asInt)
        // User 4's room has no remote participant left, so the app has left that room.
        assertTrue(david.room.remoteParticipants.isEmpty())
        Discover.end(main, chloe)
    }

    @Test
    fun endCallGoesBackToDiscoverAndEndsTheChat() {
        val main = Discover.open(2)
        val david = Discover.call(main, 4)

        Discover.view<VideoChatBottomActionView>(main, R.id.bavBottomAction).ivEndCall.performClick()
        AppRun.settle()

        assertEquals(0, main.findViewById<ViewPager>(R.id.vpSwipe).currentItem)
        assertEquals(2, state.videoChat(david.id).get("status").asInt)
        assertTrue(david.room.remoteParticipants.isEmpty())
        // The end button was pressed directly instead of through Discover.end, so the partner's
        // room is closed here.
        david.room.disconnect()
        // Ended within the swipe delay: once the pager rests on Discover, the hint shows and a swipe searches again.
        Discover.rest(main)
        assertTrue(Discover.until(8) { main.findViewById<View>(R.id.hvHand).isShown })
        // Polls the server every 20 ms from another thread, because the swipe's settle blocks
        // while the server holds the search open. The get waits at most 5 s.
        val searched = CompletableFuture.supplyAsync { while (!state.isSearching(2)) Thread.sleep(20); true }
        Discover.swipe(main)
        assertTrue(searched.get(5, TimeUnit.SECONDS))
    }

    @Test
    fun cancelWhileSearchingGoesBackAndLeavesTheQueue() {
        val main = Discover.open(2)
        // The server holds the search open while settle waits on it: watch for it meanwhile.
        val searched = CompletableFuture.supplyAsync { while (!state.isSearching(2)) Thread.sleep(20); true }
        Discover.swipe(main)
        assertTrue(searched.get(5, TimeUnit.SECONDS))

        Discover.view<View>(main, R.id.iSearchingForFriend).findViewById<View>(R.id.btnBack).performClick()
        AppRun.settle()

        assertEquals(0, main.findViewById<ViewPager>(R.id.vpSwipe).currentItem)
        // The back button on the searching overlay took user 2 out of the server's queue.
        assertFalse(state.isSearching(2))
    }

    @Test
    fun micButtonMutesAndUnmutesTheCall() {
        val main = Discover.open(2)
        val david = Discover.call(main, 4)
        val mic = Discover.view<VideoChatBottomActionView>(main, R.id.bavBottomAction).ivMic
        // The !! requires the shared TwilioClient to hold a local audio track while the call is
        // up.
        val track = TwilioClient.getInstance(RuntimeEnvironment.getApplication()).localAudioTrack!!
        assertTrue(track.isEnabled)

        mic.performClick()
        assertFalse(track.isEnabled)
        // The shadow drawable's createdFromResId shows which icon resource the mic button now
        // displays.
        assertEquals(R.drawable.ic_video_chat_mic_off, org.robolectric.Shadows.shadowOf(mic.drawable).createdFromResId)
        mic.performClick()
        assertTrue(track.isEnabled)
        assertEquals(R.drawable.ic_video_chat_mic, org.robolectric.Shadows.shadowOf(mic.drawable).createdFromResId)
        Discover.end(main, david)
    }
}
