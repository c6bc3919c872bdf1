package com.pririlin.moco360.fcm

import android.app.Instrumentation
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import com.pririlin.moco360.AppRun
import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.AppShareData
import com.pririlin.moco360.fcm.Push.text
import com.pririlin.moco360.fcm.Push.title
import com.pririlin.moco360.fcm.model.AppFirebaseMessagingService
import com.pririlin.moco360.fcm.model.AppFirebaseMessagingService.AppStatus
import com.pririlin.moco360.main.friend.view.PrivateChatActivity
import com.pririlin.moco360.main.history.Steps
import com.pririlin.moco360.splash.view.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A private message's push shows one notification per sender and opens the chat. */
@RunWith(RobolectricTestRunner::class)
class ChatMessagePushTest {
    private fun message(from: Long, name: String, text: String, thread: String = "p_1_$from") = Push.deliver(
        "chat_sdk_thread_entity_id" to thread, "chat_sdk_user_entity_id" to from,
        "chat_sdk_push_title" to name, "chat_sdk_push_body" to text)

    private fun chatNotification(from: Long) = Push.notification("CHAT_MESSAGE_NOTIFICATION_TAG", from.toInt())

    @Test
    fun messagesShowOneNotificationPerSenderThatOpensTheChat() {
        // A phone starts lifecycle-process's provider with the process (Robolectric installs none),
        // which tells the app when it comes to the foreground.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java)
        Steps.login(1)
        assertEquals(AppStatus.FOREGROUND, AppFirebaseMessagingService.appStatus)
        message(3, "Chloe Martin", "Hi")
        message(3, "Chloe Martin", "Are you there?")
        val notification = chatNotification(3)!!
        assertEquals("Chat Message Channel", notification.channelId)
        assertEquals("Chloe Martin", notification.title)
        assertEquals("Are you there?", notification.text)
        assertEquals("p_1_3", AppShareData.instance.receiveChatNotificationObserver.value)
        // Another sender's newer notification leaves Chloe's opening her own chat.
        message(2, "Ben Carter", "Hello")
        val chat = Push.tap(notification)
        assertEquals(PrivateChatActivity::class.java, chat.javaClass)
        assertEquals(3L, chat.intent.getLongExtra("PARTICIPANT_ID", 0))
        // With that chat on top, a tap on Ben's notification turns it to Ben, and Chloe's back.
        for ((tapped, shown) in listOf(chatNotification(2)!! to 2L, notification to 3L)) {
            Instrumentation().callActivityOnNewIntent(chat, shadowOf(tapped.contentIntent).savedIntent)
            AppRun.settle()
            val fragment = (chat as FragmentActivity).supportFragmentManager.findFragmentById(R.id.flContainer)!!
            assertEquals(shown, fragment.requireArguments().getLong("INTENT_USER_ID"))
        }

        // Only private threads notify.
        message(4, "David Kim", "Hi all", thread = "g_public")
        assertNull(chatNotification(4))

        // In a process started for the push, with no screen yet, the tap starts from the splash.
        AppFirebaseMessagingService.appStatus = AppStatus.CLOSED
        message(2, "Ben Carter", "Hello")
        assertEquals(SplashActivity::class.java.name, shadowOf(chatNotification(2)!!.contentIntent).savedIntent.component!!.className)
    }
}
