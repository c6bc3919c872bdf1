/*
 * Sends pushes through Push.deliver, the way the app's messaging service gets them, and checks the
 * notifications, the open screens and the taps. Call pushes are made by the test server: a call or
 * hang-up request queues a push for user 1, and the test delivers the newest one. Other pushes are
 * built by hand from a numeric "type" and its fields. Notifications are found by tag and id or by
 * being the newest one shown, and Push.tap follows the content intent to the activity it opens.
 */
package com.pririlin.moco360.fcm

import android.view.View
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.pririlin.moco360.AppRun
import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.AppShareData
import com.pririlin.moco360.base.view.NonSwipeableViewPager
import com.pririlin.moco360.fcm.Push.text
import com.pririlin.moco360.fcm.Push.title
import com.pririlin.moco360.main.discover.view.IncomingVideoChatActivity
import com.pririlin.moco360.main.history.HistoryScreen
import com.pririlin.moco360.main.history.Steps
import com.pririlin.moco360.main.view.MainActivity
import com.pririlin.moco360.main.view.MainFragment
import com.pririlin.moco360.profile.view.ProfileActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app's pushes show notifications, update open screens, and route a tap. */
@RunWith(RobolectricTestRunner::class)
class PushNotificationTest {
    @Test
    fun anIncomingCallRingsUntilTheCallerHangsUpAndOpensTheCallScreen() {
        Steps.login(1)
        // User 3 calls user 1, and the push queued for user 1 is delivered; its id is the
        // notification's tag, with id 0.
        fun ring(): String {
            Steps.call(3, "POST", "/pulse/v1/video-chat/call", "{\"called_user_id\":1}")
            val push = Steps.server.state().pushes(1).last()
            Push.deliver(push)
            return push["id"].asString
        }
        val first = ring()
        val notification = Push.notification(first, 0)!!
        assertEquals("Video Call Channel", notification.channelId)
        assertEquals("Chloe Martin", notification.title)
        // Hanging up queues another push, and delivering it removes the ringing notification.
        Steps.call(3, "POST", "/pulse/v1/video-chat/hang-up/$first")
        Push.deliver(Steps.server.state().pushes(1).last())
        assertNull(Push.notification(first, 0))

        // The phone opens the call screen of a ringing call at once.
        val second = ring()
        // Tapping the ringing call opens the call screen, which shows the caller's name.
        val call = Push.tap(Push.notification(second, 0)!!)
        assertEquals(IncomingVideoChatActivity::class.java, call.javaClass)
        assertTrue("Chloe Martin" in Steps.texts(call.window.decorView))
        Steps.call(3, "POST", "/pulse/v1/video-chat/hang-up/$second")
    }

    @Test
    fun aFriendRequestPushUpdatesTheHistoryAndItsTapOpensTheFriendList() {
        // After a video chat with user 2, user 1's History card shows the add-friend button until
        // the request arrives.
        Steps.videoChat(2, 1)
        val history = HistoryScreen(1)
        assertEquals(View.VISIBLE, history.card().ivAddFriend!!.visibility)
        val before = Push.notifications.size
        // Type 0 is a friend request: a new notification on PulseChannelId, plus a broadcast the
        // open History tab reacts to.
        Push.deliver("type" to 0, "friend_id" to 2, "title" to "Ben Carter", "body" to "wants to be your friend")
        val notification = Push.notifications.last()
        assertEquals(before + 1, Push.notifications.size)
        assertEquals("PulseChannelId", notification.channelId)
        assertEquals("wants to be your friend", notification.text)
        // The open History tab learns that Ben asked: the add button gives way.
        assertEquals(View.GONE, history.card().ivAddFriend!!.visibility)

        // A newer notification aimed at the same screen leaves the request's tap its own.
        Push.deliver("type" to 13, "title" to "Verified", "body" to "You are now a verified lady")
        // The older request notification is tapped after the type 13 one, and it still opens the
        // Friend tab.
        val main = Push.tap(notification)
        assertEquals(MainActivity::class.java, main.javaClass)
        assertEquals(MainFragment.Tab.FRIEND.value, main.findViewById<AHBottomNavigation>(R.id.bnvMainNavigation)!!.currentItem)
    }

    @Test
    fun aBlockPushRemovesTheBlockersCards() {
        Steps.videoChat(4, 1)
        val history = HistoryScreen(1)
        assertTrue(4L in history.shown)
        // Type 2 names the blocker, and every History card of user 4 goes away.
        Push.deliver("type" to 2, "blocker_id" to 4)
        assertFalse(4L in history.shown)
    }

    @Test
    fun aVerifiedFemalePushOpensMyProfile() {
        Steps.login(1)
        Push.deliver("type" to 13, "title" to "Verified", "body" to "You are now a verified lady")
        // The verified push sets the server-verified flag before its tap opens the profile.
        assertTrue(AppShareData.instance.isVerifiedFemaleByServer)
        val profile = Push.tap(Push.notifications.last())
        assertEquals(ProfileActivity::class.java, profile.javaClass)
    }

    @Test
    fun silentAndUnknownPushesShowNothing() {
        Steps.login(1)
        val before = Push.notifications.size
        // Type 10 and the non-numeric type "x" both show nothing, though they carry a title and
        // body.
        Push.deliver("type" to 10, "title" to "t", "body" to "b")
        Push.deliver("type" to "x", "title" to "t", "body" to "b")
        // Without a title and body a push is only broadcast.
        Push.deliver("type" to 1, "friend_id" to 3)
        assertEquals(before, Push.notifications.size)
    }

    @Test
    fun duringAVideoChatCallsAndNotificationTapsAreIgnored() {
        val main = Steps.login(1)
        // Swiping from the main page into Discover's video chat.
        val pager = main.findViewById<NonSwipeableViewPager>(R.id.vpSwipe)!!
        // Page 1 of the main pager is Discover's video chat.
        pager.currentItem = 1
        AppRun.settle()
        Steps.call(2, "POST", "/pulse/v1/video-chat/call", "{\"called_user_id\":1}")
        val ring = Steps.server.state().pushes(1).last()
        Push.deliver(ring)
        // While in a video chat, the ringing push shows no notification.
        assertNull(Push.notification(ring["id"].asString, 0))
        Steps.call(2, "POST", "/pulse/v1/video-chat/hang-up/${ring["id"].asString}")

        Push.deliver("type" to 1, "friend_id" to 3, "title" to "Chloe Martin", "body" to "accepted your request")
        // The tap's pass-through screen closes without opening the main screen again.
        assertSame(main, Push.tap(Push.notifications.last()))
        // Going back to page 0 leaves the pager on the main page for whatever runs next.
        pager.currentItem = 0
        AppRun.settle()
    }
}
