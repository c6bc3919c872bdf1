package com.pririlin.moco360.main.discover

import android.Manifest.permission.CAMERA
import android.Manifest.permission.INTERNET
import android.Manifest.permission.MODIFY_AUDIO_SETTINGS
import android.Manifest.permission.RECORD_AUDIO
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.gson.JsonObject
import com.pririlin.moco360.AppRun
import com.pririlin.moco360.R
import com.pririlin.moco360.main.discover.view.VideoChatBottomActionView
import com.pririlin.moco360.main.friend.Friends
import com.pririlin.moco360.main.view.MainActivity
import com.pririlin.moco360.server.BackendServer
import com.twilio.video.ConnectOptions
import com.twilio.video.LocalAudioTrack
import com.twilio.video.LocalDataTrack
import com.twilio.video.LocalVideoTrack
import com.twilio.video.RemoteParticipant
import com.twilio.video.Room
import com.twilio.video.TwilioException
import com.twilio.video.Video
import com.twilio.video.CameraCapturer
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import sdk.chat.core.dao.ChatStore
import sdk.chat.core.dao.Message
import sdk.chat.core.interfaces.ThreadType
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

/** Steps the Discover tests share: the backend, a second user searching and joining, swipes. */
object Discover {
    /** AppRun's in-process backend. */
    val server: BackendServer get() = AppRun.server

    /** A request to the backend as that user. */
    fun call(userId: Long, method: String, path: String, json: String? = null): JsonObject =
        server.call(method, path, server.login(userId), json)

    /** Logs in as that user and closes, with the back key, what pops up at the start (offers). */
    fun open(userId: Long): MainActivity {
        // Internet comes with the install; the camera, microphone and storage were granted at sign-up.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(INTERNET, CAMERA, RECORD_AUDIO, MODIFY_AUDIO_SETTINGS, WRITE_EXTERNAL_STORAGE)
        // A phone creates the manifest's content providers with the app; Robolectric only on first use.
        RuntimeEnvironment.getApplication().contentResolver
            .acquireContentProviderClient("global.weventure.product.pulse.FacebookInitProvider")?.close()
        // A JVM's first start can outlast settle's 10 s (splash, login): then the user starts again.
        var main = AppRun.loginAs(userId)
        for (i in 1..2) if (main !is MainActivity) main = AppRun.loginAs(userId)
        main as MainActivity
        for (d in ShadowDialog.getShownDialogs().reversed()) if (d.isShowing) {
            d.onBackPressed()
            AppRun.settle()
        }
        return main
    }

    /** That user searches for a stranger (gender 0: anyone), waiting on a thread of its own. */
    fun search(userId: Long, gender: Int = 0): CompletableFuture<JsonObject> =
        CompletableFuture.supplyAsync { call(userId, "POST", "/pulse/v1/video-chat/search", "{\"gender\":$gender}") }

    /** A swipe from right to left over the pager of the main screen, as a finger does. */
    fun swipe(main: Activity) {
        val pager = main.findViewById<ViewPager>(R.id.vpSwipe)
        val root = main.window.decorView
        val at = IntArray(2).also { pager.getLocationInWindow(it) }
        val y = at[1] + pager.height / 2f
        val w = pager.width.toFloat()
        val down = SystemClock.uptimeMillis()
        // The finger touches the screen: the window hands the events to the activity first.
        fun send(action: Int, x: Float, t: Long) {
            val e = MotionEvent.obtain(down, down + t, action, at[0] + x, y, 0)
            root.dispatchTouchEvent(e)
            e.recycle()
        }
        send(MotionEvent.ACTION_DOWN, w * 0.9f, 0)
        for (i in 1..10) send(MotionEvent.ACTION_MOVE, w * (0.9f - 0.08f * i), 10L * i)
        send(MotionEvent.ACTION_UP, w * 0.1f, 110)
        rest(main)
    }

    /** The screen draws frames, which run the pager's scroll to its page. */
    fun rest(main: Activity) {
        val pager = main.findViewById<ViewPager>(R.id.vpSwipe)
        val root = main.window.decorView
        val frame = Canvas(Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888))
        until(3) { AppRun.settle(20); root.draw(frame); pager.scrollX == pager.currentItem * pager.width }
        AppRun.settle(20)
        root.draw(frame)
        AppRun.settle()
    }

    /** Lets the app run until the condition holds (at most the given seconds). */
    fun until(seconds: Int = 10, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!condition()) {
            if (System.currentTimeMillis() > end) return false
            AppRun.settle(100)
        }
        return true
    }

    /** That user searches for a stranger and, once matched, joins the room at once, as a phone does. */
    fun match(userId: Long): CompletableFuture<Partner> = search(userId).thenApply { Partner(it) }

    /** On the Discover tab: swipes while the second user searches; that user joins the room. */
    fun call(main: MainActivity, partnerId: Long): Partner {
        val partner = match(partnerId)
        swipe(main)
        // The app shows the stranger once both are in the room and the searching overlay is gone.
        return partner.get(20, TimeUnit.SECONDS).also {
            until { main.mVideoChatFragment.getSearchingFriendVisibility() == View.GONE }
        }
    }

    /** Ends the call with the end button, then the second user leaves the room too. */
    fun end(main: MainActivity, partner: Partner) {
        view<VideoChatBottomActionView>(main, R.id.bavBottomAction).ivEndCall.performClick()
        AppRun.settle()
        partner.room.disconnect()
        AppRun.settle()
    }

    /** Taps the view, or the nearest clickable view holding it, that shows the text. */
    fun tap(root: View, text: String) {
        var v: View = Friends.withText(root, text).first()
        while (!v.isClickable) v = v.parent as View
        v.performClick()
        AppRun.settle()
    }

    /** The text of the latest toast, a plain one's or a custom view's. */
    fun toast(): String? = ShadowToast.getTextOfLatestToast() ?: ShadowToast.getLatestToast()?.view?.let { allTexts(it) }?.joinToString(" ")

    private fun allTexts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { allTexts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** Whether a text containing the given one comes on screen (within 3 s). */
    fun shows(main: MainActivity, text: String) = until(3) { AppRun.texts(main).any { it.contains(text) } }

    /** The messages of the call's chat thread (named after the room), oldest first. */
    fun chat(partner: Partner): List<Message> =
        ChatStore.threads(ThreadType.Snap).first { it.entityID == partner.roomName }.messages

    /** The in-call view of the video chat page. */
    fun <T : View> view(main: MainActivity, id: Int): T = main.mVideoChatFragment.requireView().findViewById(id)

    /** The matched user's side of the call: connects to the room with its camera, mic and data track. */
    class Partner(chat: JsonObject) {
        val data: LocalDataTrack = LocalDataTrack.create(RuntimeEnvironment.getApplication())
        val id: Long = chat.getAsJsonObject("data").get("id").asLong
        val roomName: String = chat.getAsJsonObject("data").get("unique_name").asString
        val userId = chat.getAsJsonObject("data").get("access_token").asString.substringAfterLast('.')
        val room: Room

        init {
            val app = RuntimeEnvironment.getApplication()
            val camera = CameraCapturer(app, CameraCapturer.CameraSource.FRONT_CAMERA, null)
            val d = chat.getAsJsonObject("data")
            room = Video.connect(app, ConnectOptions.Builder(d.get("access_token").asString)
                .roomName(d.get("unique_name").asString)
                .videoTracks(listOf(LocalVideoTrack.create(app, true, camera)))
                .audioTracks(listOf(LocalAudioTrack.create(app, true)))
                .dataTracks(listOf(data)).build(), Quiet)
        }
    }

    /**
     * The second user's phone sends a message of the internal type (gift, suggestion, text) in the
     * call's chat thread, as the app's own chat helper builds it.
     */
    fun Partner.send(type: String, data: String = "", text: String = "") {
        val thread = ChatStore.threads(ThreadType.Snap).first { it.entityID == roomName }
        ChatStore.push(ChatStore.newMessage(ChatStore.user(userId), 0, thread).apply {
            this.text = text
            setValueForKey(type, "type")
            setValueForKey(data, "data")
        })
        AppRun.settle()
    }

    /** The second user's phone shows nothing: its room callbacks are not needed. */
    private object Quiet : Room.Listener {
        override fun onConnected(room: Room) {}
        override fun onConnectFailure(room: Room, twilioException: TwilioException) {}
        override fun onReconnecting(room: Room, twilioException: TwilioException) {}
        override fun onReconnected(room: Room) {}
        override fun onDisconnected(room: Room, twilioException: TwilioException?) {}
        override fun onParticipantConnected(room: Room, remoteParticipant: RemoteParticipant) {}
        override fun onParticipantDisconnected(room: Room, remoteParticipant: RemoteParticipant) {}
        override fun onRecordingStarted(room: Room) {}
        override fun onRecordingStopped(room: Room) {}
    }
}
