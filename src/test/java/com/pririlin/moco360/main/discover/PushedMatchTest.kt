package com.pririlin.moco360.main.discover

import androidx.viewpager.widget.ViewPager
import com.pririlin.moco360.R
import com.pririlin.moco360.fcm.Push
import com.pririlin.moco360.main.discover.view.VideoChatParticipantView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner

/**
 * A match the server pushes (type 11) to Ben while he is on the call page. The ignored
 * push goes first: it needs no swipe while the JVM's first start is still slow.
 */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class PushedMatchTest {
    @Test
    fun joinsTheChatOfThePushOnTheCallPage() {
        val main = Discover.open(2)
        Discover.swipe(main)
        assertEquals(1, main.findViewById<ViewPager>(R.id.vpSwipe).currentItem)

        // The server opens a chat of Ben and David, and pushes it to Ben's phone (type 11).
        val david = Discover.Partner(Discover.call(4, "POST", "/pulse/v1/video-chat/call", "{\"called_user_id\":2}"))
        Push.deliver("type" to 11, "id" to david.id)

        assertTrue(Discover.until(20) { Discover.server.state().videoChat(david.id).get("status").asInt == 1 })
        val info = Discover.view<VideoChatParticipantView>(main, R.id.pvParticipantInfo)
        assertEquals("David*****", info.tvTitle.text.toString())
        Discover.end(main, david)
    }

    @Test
    fun ignoredOutsideTheCallPage() {
        val main = Discover.open(2)
        val chat = Discover.call(4, "POST", "/pulse/v1/video-chat/call", "{\"called_user_id\":2}")
        val id = chat.getAsJsonObject("data").get("id").asLong

        Push.deliver("type" to 11, "id" to id)

        assertEquals(0, main.findViewById<ViewPager>(R.id.vpSwipe).currentItem)
        assertEquals(0, Discover.server.state().videoChat(id).get("status").asInt)
        Discover.call(4, "POST", "/pulse/v1/video-chat/hang-up/$id")
    }
}
