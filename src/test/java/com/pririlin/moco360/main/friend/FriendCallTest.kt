/*
 * Plays both ends of a friend video call. Ben's app runs under Robolectric, while the test drives
 * Anna through backend requests, a Twilio Video room and pushes. Outgoing calls start from the
 * call button in the friend row. Incoming calls start with Anna's backend call: its push goes to
 * the app's messaging service, and that notification's full-screen intent opens Ben's incoming
 * screen. seen records Anna's room events, so a test can check who joined or left. bensHistory
 * shows which chats the backend recorded for Ben. JUnit makes a new instance for each test method,
 * so seen starts empty in each test.
 */
package com.pririlin.moco360.main.friend

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.view.View
import com.google.firebase.messaging.RemoteMessage
import com.pririlin.moco360.AppRun
import com.pririlin.moco360.R
import com.pririlin.moco360.fcm.model.AppFirebaseMessagingService
import com.pririlin.moco360.main.discover.view.IncomingVideoChatActivity
import com.pririlin.moco360.main.discover.view.OutgoingVideoChatActivity
import com.twilio.video.CameraCapturer
import com.twilio.video.ConnectOptions
import com.twilio.video.LocalAudioTrack
import com.twilio.video.LocalVideoTrack
import com.twilio.video.RemoteParticipant
import com.twilio.video.Room
import com.twilio.video.TwilioException
import com.twilio.video.Video
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Ben (user 2) calls his friend Anna (user 1) and answers her calls. The test acts
 * as Anna's phone: the backend as her, her video room, and her pushes delivered to his app.
 */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class FriendCallTest {
    private val ben = 2L
    private val anna = 1L

    /** What Anna's side of the room saw. */
    private val seen = mutableListOf<String>()

    /**
     * Befriends the two only when Ben doesn't already see Anna as status 3. Later tests in the run
     * then skip the request and the acceptance.
     */
    @Before
    fun annaIsBensFriend() {
        if (Friends.relation(ben, anna) != 3) Friends.befriend(anna, ben)
    }

    /**
     * Grants the permissions after logging in. Tests call this for its side effects and ignore the
     * returned screen.
     */
    private fun main(): Activity {
        val main = Friends.main(ben)
        // Ben allowed the camera and microphone on his phone.
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS)
        return main
    }

    /** Anna's app joining the call's video room. */
    private fun annaJoins(chatId: Long): Room {
        // Fetching the chat as Anna gives the room's access token and unique name, which the
        // connect options need.
        val chat = Friends.call(anna, "GET", "/pulse/v1/video-chat/$chatId")!!.asJsonObject
        val app = RuntimeEnvironment.getApplication()
        // Her phone sends its camera and microphone.
        val options = ConnectOptions.Builder(chat["access_token"].asString).roomName(chat["unique_name"].asString)
            .videoTracks(listOf(LocalVideoTrack.create(app, true, CameraCapturer(app, CameraCapturer.CameraSource.FRONT_CAMERA, null))))
            .audioTracks(listOf(LocalAudioTrack.create(app, true))).build()
        // Only connection changes and Ben's joins and leaves add a label to seen. Reconnect and
        // recording callbacks are ignored.
        return Video.connect(app, options, object : Room.Listener {
            override fun onConnected(room: Room) { seen += "connected" }
            override fun onConnectFailure(room: Room, e: TwilioException) { seen += "failure" }
            override fun onReconnecting(room: Room, e: TwilioException) {}
            override fun onReconnected(room: Room) {}
            override fun onDisconnected(room: Room, e: TwilioException?) { seen += "disconnected" }
            override fun onParticipantConnected(room: Room, p: RemoteParticipant) { seen += "Ben joined" }
            override fun onParticipantDisconnected(room: Room, p: RemoteParticipant) { seen += "Ben left" }
            override fun onRecordingStarted(room: Room) {}
            override fun onRecordingStopped(room: Room) {}
        })
    }

    /** The backend's latest push to Ben, delivered to his app as Firebase would. */
    private fun deliverPushToBen() {
        // Each JSON value is read with asString when it becomes the message's string map, so a
        // push must hold only primitive values.
        val push = Friends.server.state().pushes(ben).last()
        Robolectric.setupService(AppFirebaseMessagingService::class.java)
            .onMessageReceived(RemoteMessage("backend", push.entrySet().associate { it.key to it.value.asString }))
        // Lets the work started by the messaging service run before the caller looks for the
        // notification.
        AppRun.settle()
    }

    /** Anna calls Ben; his phone shows the call's full-screen notification. */
    private fun annaCalls(): Pair<Long, Activity> {
        // The new chat's id is returned with the screen, so annaJoins and the hang-up target this
        // call.
        val chatId = Friends.call(anna, "POST", "/pulse/v1/video-chat/call", """{"called_user_id":$ben}""")!!.asJsonObject["id"].asLong
        deliverPushToBen()
        val nm = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Sending the newest notification's full-screen intent opens the call screen, and
        // AppRun.next() returns the activity it started.
        shadowOf(nm).allNotifications.last().fullScreenIntent.send()
        return chatId to AppRun.next()
    }

    /** The video chats in Ben's history, by id. */
    private fun bensHistory() = Friends.call(ben, "GET", "/pulse/v1/video-chat")!!.asJsonArray.map { it.asJsonObject["video_chat_id"].asLong }

    private fun callAnna(): Activity {
        val main = Friends.friendTab(ben)
        Friends.row(main, "Anna Lee").findViewById<View>(R.id.lnCall)!!.performClick()
        return AppRun.next()
    }

    @Test
    fun a_callsAFriend() {
        main()
        val call = callAnna()
        assertTrue(call is OutgoingVideoChatActivity)
        assertTrue(AppRun.texts().toString(), AppRun.texts().containsAll(listOf("Anna Lee", "Calling…")))
        // Anna's phone rings, and she answers.
        val push = Friends.server.state().pushes(anna).last()
        // Anna's newest push has type 6 for this ringing call, and its id is the video chat's id.
        assertEquals(6, push["type"].asInt)
        val room = annaJoins(push["id"].asLong)
        AppRun.settle()
        assertFalse(AppRun.texts().contains("Calling…"))
        // Once Anna is connected and the app settles, her room should see exactly one remote
        // participant, Ben.
        assertEquals(1, room.remoteParticipants.size)
        assertTrue(bensHistory().contains(push["id"].asLong))
        Friends.tap(call, R.id.ivEndCall)
        assertTrue(call.isFinishing)
        // Ben was in the room before Anna connected, so no "Ben joined" entry is expected.
        // room.disconnect comes after this assert, so "disconnected" is not in the list yet.
        assertEquals(listOf("connected", "Ben left"), seen)
        room.disconnect()
    }

    @Test
    fun b_hangingUpBeforeAnAnswerStopsTheRinging() {
        main()
        val call = callAnna()
        // Read before hanging up, while Anna's newest push is still the ringing one that carries
        // the chat id.
        val chatId = Friends.server.state().pushes(anna).last()["id"].asLong
        Friends.tap(call, R.id.ivHangUp)
        assertTrue(call.isFinishing)
        // until polls for up to 5 s until a type 7 push with this chat's id tells Anna that the
        // call has ended.
        assertTrue(Friends.until { Friends.server.state().pushes(anna).last().toString() == """{"type":7,"id":$chatId}""" })
    }

    @Test
    fun c_answersAFriendsCall() {
        main()
        val (chatId, incoming) = annaCalls()
        assertTrue(incoming is IncomingVideoChatActivity)
        assertTrue(AppRun.texts().toString(), AppRun.texts().containsAll(listOf("Anna Lee", "is calling you")))
        // Anna joins before Ben accepts, so seen records "connected" first and then "Ben joined"
        // once he answers.
        val room = annaJoins(chatId)
        Friends.tap(incoming, R.id.ivAccept)
        assertEquals(listOf("connected", "Ben joined"), seen)
        assertFalse(AppRun.texts().contains("is calling you"))
        assertTrue(bensHistory().contains(chatId))
        // Anna hangs up: Ben's call screen closes.
        room.disconnect()
        AppRun.settle()
        // Anna's disconnect alone, followed by a settle, has to close Ben's screen without any tap
        // on his side.
        assertTrue(incoming.isFinishing)
    }

    @Test
    fun d_declinesAFriendsCall() {
        main()
        val (chatId, incoming) = annaCalls()
        Friends.tap(incoming, R.id.ivDecline)
        assertTrue(incoming.isFinishing)
        // Anna's phone is told the call was turned down.
        assertTrue(Friends.until { Friends.server.state().pushes(anna).last().toString() == """{"type":7,"id":$chatId}""" })
        // A declined call must not appear in Ben's history, unlike the answered calls in a and c.
        assertFalse(bensHistory().contains(chatId))
    }

    @Test
    fun e_theCallStopsRingingWhenTheCallerHangsUp() {
        main()
        val (chatId, incoming) = annaCalls()
        // Anna hangs up through the backend. Delivering the resulting push is what must finish
        // Ben's ringing screen, so no settle or tap follows.
        Friends.call(anna, "POST", "/pulse/v1/video-chat/hang-up/$chatId")
        deliverPushToBen()
        assertTrue(incoming.isFinishing)
    }
}
