package com.pririlin.moco360.fcm

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonObject
import com.pririlin.moco360.AppRun
import com.pririlin.moco360.fcm.model.AppFirebaseMessagingService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Firebase Cloud Messaging's side: hands a data push to the app's messaging service. */
object Push {
    val service: AppFirebaseMessagingService by lazy { Robolectric.buildService(AppFirebaseMessagingService::class.java).create().get() }

    fun deliver(vararg data: Pair<String, Any>) = deliver(data.associate { it.first to it.second.toString() })

    /** A push the backend sent (BackendServer.state().pushes). */
    fun deliver(push: JsonObject) = deliver(push.keySet().associateWith { push[it].asString })

    fun deliver(data: Map<String, String>) {
        service.onMessageReceived(RemoteMessage("fcm", data))
        AppRun.settle()
    }

    private val manager get() = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    /** The notifications showing. */
    val notifications: List<Notification> get() = manager.allNotifications

    fun notification(tag: String, id: Int): Notification? = manager.getNotification(tag, id)

    val Notification.title get() = extras.getCharSequence(Notification.EXTRA_TITLE)?.toString()
    val Notification.text get() = extras.getCharSequence(Notification.EXTRA_TEXT)?.toString()

    /** What the user opens by tapping the notification (or what the phone opens full screen). */
    fun tap(notification: Notification) = AppRun.follow(shadowOf(notification.contentIntent ?: notification.fullScreenIntent).savedIntent)
}
