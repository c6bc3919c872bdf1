/*
 * Receives Firebase Cloud Messaging pushes and turns their data payloads into system
 * notifications, in-app broadcasts and updates to shared view-model state. Pushes that CleverTap
 * recognises go to CleverTap; pushes with a chat body key take the chat path; all others go
 * through sendNotification, which branches on a numeric "type" field. Each notification builder
 * first registers its channel and then builds with the same channel ID, so a channel exists before
 * anything is posted to it. Incoming-call notifications use tag "$videoChatId" with the reserved
 * ID 0, which lets a later cancel message find and remove them. Token refreshes are handed to a
 * Handler that forwards them to UpdateFirebaseTokenTask.
 */
package com.pririlin.moco360.fcm.model

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.clevertap.android.sdk.CleverTapAPI
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.BroadcastUtil
import com.pririlin.moco360.base.model.IncomingVideoChatJobIntentService
import com.pririlin.moco360.base.model.Logger
import com.pririlin.moco360.base.model.StringUtils
import com.pririlin.moco360.base.model.create
import com.pririlin.moco360.base.view.NavigationNotificationActivity
import com.pririlin.moco360.fcm.viewmodel.AppFirebaseViewModel
import com.pririlin.moco360.main.discover.view.IncomingVideoChatActivity
import com.pririlin.moco360.main.friend.view.PrivateChatActivity
import com.pririlin.moco360.splash.view.SplashActivity
import java.util.concurrent.atomic.AtomicInteger

class AppFirebaseMessagingService : FirebaseMessagingService() {
    private val mTag = "AppFirebaseMessagingService"

    /**
     * Lazy, so the view model is built on first use rather than during construction, when
     * `application` is not yet attached; the token handler and both notification paths share this
     * one instance.
     */
    private val mAppFirebaseViewModel by lazy {
        application.create(AppFirebaseViewModel::class.java)
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // The token is passed as the message's obj; the handler's `as? String` turns anything else
        // into null rather than throwing.
        mRefreshTokenHandler.sendMessage(Message().apply { obj = token })
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        try {
            Logger.d("$mTag -> onMessageReceived -> Firebase from: ${remoteMessage.from}")

            // Messages with an empty data map are only logged and produce no notification or
            // broadcast here.
            if (remoteMessage.data.isNotEmpty()) {
                Logger.d("$mTag -> onMessageReceived -> Message data payload: ${remoteMessage.data}")

                val bundle = Bundle()
                // CleverTap's helpers take a Bundle, so every data entry is copied in as a string.
                remoteMessage.data.entries.forEach { bundle.putString(it.key, it.value) }
                val notificationInfo = CleverTapAPI.getNotificationInfo(bundle)
                if (notificationInfo.fromCleverTap) {
                    CleverTapAPI.createNotification(applicationContext, bundle)
                    CleverTapAPI.getDefaultInstance(applicationContext)?.pushNotificationViewedEvent(bundle)
                } else {
                    // The presence of the chat body key alone marks a chat push; its thread entity
                    // ID, or "" when absent, is posted to observers before any notification is
                    // built.
                    if (remoteMessage.data["chat_sdk_push_body"] != null) {
                        mAppFirebaseViewModel
                            .appShareData
                            .receiveChatNotificationObserver
                            .postValue(remoteMessage.data[Companion.DATA_CHAT_SDK_THREAD_ENTITY_ID] ?: "")
                        chatMessageNotification(remoteMessage)
                        return
                    } else {
                        sendNotification(remoteMessage)
                    }
                }
            }
        } catch (t: Throwable) {
            Logger.e("$mTag -> onMessageReceived -> Error parsing FCM message: $t")
        }
    }

    /**
     * Built with no explicit Looper, so it runs on the looper of the thread that constructed the
     * service; the callback returns true so no further handling runs for the message.
     */
    private val mRefreshTokenHandler = Handler { msg ->
        UpdateFirebaseTokenTask.getInstance()
            .sendTokenToServer(
                msg.obj as? String,
                null,
                mAppFirebaseViewModel
            )
        return@Handler true
    }

    /**
     * Order matters: the type and login checks come first, then the per-type side effects, then
     * the notification, then the broadcast. A type of 10, or 6 during a call, returns before the
     * broadcast.
     */
    private fun sendNotification(remoteMessage: RemoteMessage) {
        val type = remoteMessage.data[DATA_TYPE]
        // A result of -1 is treated as no usable type and stops everything, including the
        // broadcast.
        val typeNumber = StringUtils.toInt(type)

        if (typeNumber == -1) {
            Logger.d("Don't push notification and send broadcast because typeNumber = $typeNumber")
            return
        }
        if (!mAppFirebaseViewModel.appSharedPref.isUserLoggedIn) {
            // The user has not logged in yet
            Logger.d(("Don't push notification and send broadcast because the user does not login yet"))
            return
        }

        val manager = NotificationManagerCompat.from(applicationContext)
        val title = remoteMessage.data["title"]
        val body = remoteMessage.data["body"]
        val blockerId = StringUtils.toLong(remoteMessage.data[DATA_BLOCKER_ID])
        val friendId = StringUtils.toLong(remoteMessage.data[DATA_FRIEND_ID])
        val videoChatId = StringUtils.toLong(remoteMessage.data[DATA_ID])
        val userDisplayName = remoteMessage.data[DATA_USER_DISPLAY_NAME]
        val userAvatar = remoteMessage.data[DATA_USER_AVATAR]
        // Stays null when title or body is empty, so the broadcast then carries no notification
        // ID.
        var notificationId: Int? = null
        var tag = NotificationID.NOTIFICATION_TAG
        var notification: Notification

        when (typeNumber) {
            // No notification and no broadcast for this type
            10 -> return

            // VIDEO CALL
            6 -> {
                if (mAppFirebaseViewModel.appSharedPref.isInVideoChat) {
                    // The user is in the Video Chat -> Ignore the notification
                    Logger.d("The user is in the Video Chat -> Ignore the notification. Video chat id: $videoChatId")
                    return
                }
            }

            // CANCELED VIDEO CALL
            7 -> {
                // Cancels with the same tag and ID that type 6 posts with: for videoChatId 42 that
                // is tag "42" and ID 0.
                manager.cancel("$videoChatId", NotificationID.INCOMING_VIDEO_CHAT_ID)
            }

            // VERIFIED FEMALE
            13 -> {
                mAppFirebaseViewModel
                    .appShareData
                    .isVerifiedFemaleByServer = true
            }
        }

        // TextUtils.isEmpty is true for null, so inside this block the later `!!` on title and
        // body cannot fail.
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(body)) {
            if (typeNumber == 6) {
                // Per-call tag plus the fixed ID means two calls with different IDs get separate
                // notifications, and a repeat of the same call replaces its own.
                tag = "$videoChatId"
                notificationId = NotificationID.INCOMING_VIDEO_CHAT_ID
            } else {
                notificationId = NotificationID.getID()
            }
            val pendingIntent =
                createPendingIntent(
                    typeNumber,
                    notificationId,
                    videoChatId,
                    userDisplayName,
                    userAvatar
                )

            // On Android 10 and higher the call is shown as a full-screen-intent notification;
            // below that a normal notification is posted and the call screen is started through
            // the job service.
            notification = if (typeNumber == 6
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            {
                // Create incoming call notification for Android 10 and higher
                Logger.d("====================== Using notification")
                createInComingCallNotification(title!!, body!!, pendingIntent)
            } else {
                Logger.d("====================== Using JobIntentService")
                createNormalNotification(title!!, body!!, pendingIntent)
            }

            manager.notify(
                tag,
                notificationId,
                notification
            )

            if (typeNumber == 6 && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // Enqueue Job Intent Service to create incoming call notification for Android 9 and lower
                val intent = createInComingCallIntent(
                    applicationContext,
                    typeNumber,
                    notificationId,
                    videoChatId,
                    userDisplayName,
                    userAvatar
                )

                IncomingVideoChatJobIntentService.enqueueWork(applicationContext, intent)
            }
        }

        // Send Broadcast
        sendBroadcastReceiver(typeNumber, blockerId, friendId, videoChatId, userDisplayName, userAvatar, notificationId)
    }

    /**
     * The outer N check only gates the call; the channel itself is registered only on O and
     * higher. NORMAL_VIBRATE is non-empty, so channel vibration is enabled with a pattern of just
     * a zero delay.
     */
    private fun createNormalNotification(
        title: String,
        body: String,
        pendingIntent: PendingIntent?
    ): Notification {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            createNotificationChannel(
                "PulseChannelId",
                "PulseChannelId",
                "PulseChannelId",
                NORMAL_VIBRATE
            )
        }

        // On O and higher the channel's settings govern; setVibrate and setPriority apply on older
        // versions.
        val notificationBuilder =
            NotificationCompat.Builder(
                this,
                "PulseChannelId"
            )
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(R.drawable.ic_notification)
                .setAutoCancel(true)
                .setVibrate(NORMAL_VIBRATE)
                .setPriority(NotificationCompat.PRIORITY_HIGH)

        if (pendingIntent != null) {
            notificationBuilder.setContentIntent(pendingIntent)
        }

        return notificationBuilder.build()
    }

    /**
     * Uses IMPORTANCE_MAX and, instead of a content intent, a full-screen intent with high
     * priority, so tapping or the system's full-screen launch opens the incoming-call screen.
     */
    private fun createInComingCallNotification(
        title: String,
        body: String,
        pendingIntent: PendingIntent?
    ): Notification {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            createNotificationChannel(
                "Video Call Channel",
                "Video Call Channel",
                "Video Call Channel",
                VIDEO_CALL_VIBRATE,
                NotificationManager.IMPORTANCE_MAX
            )
        }

        val notificationBuilder =
            NotificationCompat.Builder(
                this,
                "Video Call Channel"
            )
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(R.drawable.ic_notification)
                .setAutoCancel(true)
                .setVibrate(VIDEO_CALL_VIBRATE)
                .setPriority(NotificationCompat.PRIORITY_MAX)

        if (pendingIntent != null) {
            notificationBuilder.setFullScreenIntent(pendingIntent, true)
        }

        return notificationBuilder.build()
    }

    /**
     * The empty vibration array disables channel vibration on O and higher, while the builder's
     * VIDEO_CALL_VIBRATE only applies below O.
     */
    private fun createChatMessageNotification(
        title: String,
        body: String,
        pendingIntent: PendingIntent?
    ): Notification {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            createNotificationChannel(
                CHAT_MESSAGE_NOTIFICATION_CHANNEL,
                CHAT_MESSAGE_NOTIFICATION_CHANNEL,
                CHAT_MESSAGE_NOTIFICATION_CHANNEL,
                longArrayOf()
            )
        }

        val notificationBuilder =
            NotificationCompat.Builder(
                this,
                CHAT_MESSAGE_NOTIFICATION_CHANNEL
            )
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(R.drawable.ic_notification)
                .setAutoCancel(true)
                .setVibrate(VIDEO_CALL_VIBRATE)
                .setGroup(CHAT_MESSAGE_GROUP_KEY)
                .setGroupSummary(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)

        if (pendingIntent != null) {
            notificationBuilder.setContentIntent(pendingIntent)
        }

        return notificationBuilder.build()
    }

    /**
     * Registering an existing channel ID again does not change its importance or vibration on
     * Android, so these values take effect only the first time each channel is created.
     */
    private fun createNotificationChannel(
        channelId: String,
        channelName: String,
        channelDescription: String,
        vibration: LongArray,
        importance: Int = NotificationManager.IMPORTANCE_DEFAULT
    ) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                channelId,
                channelName,
                importance
            )
            channel.description = channelDescription
            // An empty pattern turns vibration off; any non-empty pattern, even longArrayOf(0),
            // turns it on.
            channel.enableVibration(vibration.isNotEmpty())
            channel.lightColor = Color.GREEN
            channel.vibrationPattern = vibration

            // Register the channel
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * Only types 0, 1, 6, 7 and 13 get a tap action; every other type returns null and its
     * notification opens nothing when tapped.
     */
    private fun createPendingIntent(
        type: Int,
        notificationId: Int,
        id: Long = -1L,
        userDisplayName: String? = null,
        userAvatar: String? = null
    ): PendingIntent? {
        val pendingIntent: PendingIntent?

        when (type) {
            0,
            1,
            6,
            7,
            13 -> {
                val intent = if (type == 6) {
                    createInComingCallIntent(applicationContext, type, notificationId, id, userDisplayName, userAvatar)
                } else {
                    // Type 7 also lands here, so a cancelled-call notification opens the
                    // friend-list refresh screen.
                    createNormalIntent(type)
                }

                // Pending intents match on request code and target, not extras: the notification ID
                // as request code gives each notification its own record and extras.
                pendingIntent = PendingIntent.getActivity(
                    baseContext,
                    notificationId,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT
                )
            }

            else -> {
                pendingIntent = null
            }
        }

        return pendingIntent
    }

    private fun createNormalIntent(type: Int): Intent {
        val intent = Intent()
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        intent.setClass(applicationContext, NavigationNotificationActivity::class.java)

        // Type 13 asks the navigation screen to show the profile; every other type handled here
        // asks it to refresh the friend list.
        if (type == 13) {
            intent.putExtra(NOTIFICATION_TYPE, NOTIFICATION_VIEW_PROFILE)
        } else {
            intent.putExtra(NOTIFICATION_TYPE, NOTIFICATION_REFRESH_FRIEND_LIST)
        }

        return intent
    }

    /**
     * The -1L values mark IDs that were missing or not parsed, and those keys are left out of the
     * broadcast map.
     */
    private fun sendBroadcastReceiver(
        type: Int,
        blockerId: Long,
        friendId: Long,
        id: Long,
        userDisplayName: String? = null,
        userAvatar: String? = null,
        notificationId: Int? = null
    ) {
        when (type) {
            // Types that refresh the user info
            0, 1, 2, 3, 4, 5, 10, 17 -> {
                BroadcastUtil.sendBroadcast(this, "RECEIVER_GET_USER_INFO")
            }
        }

        // Type 6 sends no received-notification broadcast; every other type that reaches here
        // does, even when no notification was posted.
        if (type != 6) {
            BroadcastUtil.sendBroadcast(this, "RECEIVER_RECEIVED_NOTIFICATION", HashMap<String, Any>().apply {
                this[NOTIFICATION_TYPE] = type
                if (blockerId != -1L) this[NOTIFICATION_BLOCKER_ID] = blockerId
                if (friendId != -1L) this[NOTIFICATION_FRIEND_ID] = friendId
                if (id != -1L) this[NOTIFICATION_VIDEO_CHAT_ID] = id
                userDisplayName?.let { this[NOTIFICATION_VIDEO_CHAT_USER_NAME] = it }
                userAvatar?.let { this[NOTIFICATION_VIDEO_CHAT_USER_AVATAR] = it }
                notificationId?.let { this[NOTIFICATION_ID] = it }
            })
        }

        // Type 3 drops the friend from shared data and posts false to the chat-list reload
        // observer.
        if (type == 3) {
            mAppFirebaseViewModel
                .appShareData
                .removeFriendId(friendId)
            mAppFirebaseViewModel
                .appShareData
                .reloadListChatObserver
                .postValue(false)
        }
    }

    //<editor-fold desc="CHAT SDK">
    private fun chatMessageNotification(remoteMessage: RemoteMessage) {
        // Unlike sendNotification, the observer post in onMessageReceived has already happened
        // before this login check.
        if (!mAppFirebaseViewModel.appSharedPref.isUserLoggedIn) {
            Logger.d("$mTag -> isUserLoggedIn = false")
            return
        }

        // Only thread IDs starting with 'p' are shown; a missing or empty ID gives a null first
        // character and falls to the else branch.
        when ((remoteMessage.data[DATA_CHAT_SDK_THREAD_ENTITY_ID] ?: "").firstOrNull()) {
            'p' /* Private chat */ -> {
                val userName = remoteMessage.data[DATA_CHAT_SDK_PUSH_TITLE] ?: ""
                // toInt throws on a non-numeric ID; a missing ID becomes 0.
                val userId = remoteMessage.data[DATA_CHAT_SDK_USER_ENTITY_ID]?.toInt() ?: 0
                val body = remoteMessage.data[DATA_CHAT_SDK_PUSH_BODY] ?: ""

                Logger.d("$mTag -> body: $body")

                val manager = NotificationManagerCompat.from(applicationContext)

                // The user ID serves as both notification ID and request code, so a new message
                // from the same user replaces the earlier notification and its pending intent.
                manager.notify(
                    CHAT_MESSAGE_NOTIFICATION_TAG,
                    userId,
                    createChatMessageNotification(
                        userName,
                        body,
                        PendingIntent.getActivity(
                            baseContext,
                            userId,
                            createChatMessageIntent(remoteMessage.data[DATA_CHAT_SDK_USER_ENTITY_ID]?.toLong() ?: 0L),
                            PendingIntent.FLAG_UPDATE_CURRENT
                        )
                    )
                )
            }

            else -> {
                Logger.d("$mTag -> is not private chat")
            }
        }
    }

    /**
     * When the app is CLOSED the intent opens the splash screen and carries no participant ID;
     * otherwise it opens the private chat with that participant.
     */
    private fun createChatMessageIntent(participantId: Long): Intent {
        Logger.d("isAppInBackground: ${appStatus.name}")
        if (appStatus == AppStatus.CLOSED) {
            return Intent(applicationContext, SplashActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            }
        } else {
            return Intent(applicationContext, PrivateChatActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
                putExtra("PARTICIPANT_ID", participantId)
            }
        }
    }
    //</editor-fold>

    companion object {
        /**
         * Extra and broadcast keys used by the intents and broadcasts built here.
         */
        const val NOTIFICATION_BLOCKER_ID = "NOTIFICATION_BLOCKER_ID"
        const val NOTIFICATION_FRIEND_ID = "NOTIFICATION_FRIEND_ID"
        const val NOTIFICATION_VIDEO_CHAT_ID = "NOTIFICATION_VIDEO_CHAT_ID"
        const val NOTIFICATION_VIDEO_CHAT_USER_NAME = "NOTIFICATION_VIDEO_CHAT_USER_NAME"
        const val NOTIFICATION_VIDEO_CHAT_USER_AVATAR = "NOTIFICATION_VIDEO_CHAT_USER_AVATAR"
        const val NOTIFICATION_TYPE = "NOTIFICATION_TYPE"
        const val NOTIFICATION_REFRESH_FRIEND_LIST = "NOTIFICATION_REFRESH_FRIEND_LIST"
        const val NOTIFICATION_VIEW_PROFILE = "NOTIFICATION_VIEW_PROFILE"
        const val NOTIFICATION_ID = "NOTIFICATION_ID"

        /**
         * Keys read from the FCM data map.
         */
        const val DATA_TYPE = "type"
        const val DATA_ID = "id"
        const val DATA_USER_DISPLAY_NAME = "user_display_name"
        const val DATA_USER_AVATAR = "user_avatar"

        //<editor-fold desc="ChatSDK common">
        private const val DATA_CHAT_SDK_THREAD_ENTITY_ID = "chat_sdk_thread_entity_id"
        private const val DATA_CHAT_SDK_USER_ENTITY_ID = "chat_sdk_user_entity_id"
        private const val DATA_CHAT_SDK_PUSH_TITLE = "chat_sdk_push_title"
        private const val DATA_CHAT_SDK_PUSH_BODY = "chat_sdk_push_body"
        //</editor-fold>

        private val NORMAL_VIBRATE = longArrayOf(0)
        /**
         * Vibration patterns alternate wait and vibrate in milliseconds: no delay, vibrate 1000,
         * pause 1000.
         */
        private val VIDEO_CALL_VIBRATE = longArrayOf(0, 1000, 1000)

        private const val DATA_BLOCKER_ID = "blocker_id"
        private const val DATA_FRIEND_ID = "friend_id"

        // ChatSDK
        private const val CHAT_MESSAGE_NOTIFICATION_TAG = "CHAT_MESSAGE_NOTIFICATION_TAG"
        private const val CHAT_MESSAGE_GROUP_KEY = "CHAT_MESSAGE_GROUP_KEY"
        private const val CHAT_MESSAGE_NOTIFICATION_CHANNEL = "Chat Message Channel"

        /**
         * Starts as CLOSED and is never assigned in this class; createChatMessageIntent reads it
         * when a chat notification is built.
         */
        var appStatus = AppStatus.CLOSED

        /**
         * In the companion so the pending-intent path and the pre-Android-10 job-service path
         * build identical call intents.
         */
        fun createInComingCallIntent(
            context: Context,
            type: Int,
            notificationId: Int,
            id: Long = -1L,
            userDisplayName: String? = null,
            userAvatar: String? = null
        ): Intent {
            val intent = Intent()
            // EXCLUDE_FROM_RECENTS keeps the call screen out of the recent-apps list.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
            intent.setClass(context, IncomingVideoChatActivity::class.java)
            intent.putExtra(NOTIFICATION_ID, notificationId)
            intent.putExtra(NOTIFICATION_TYPE, type)
            intent.putExtra(NOTIFICATION_VIDEO_CHAT_ID, id)
            intent.putExtra(NOTIFICATION_VIDEO_CHAT_USER_NAME, userDisplayName)
            intent.putExtra(NOTIFICATION_VIDEO_CHAT_USER_AVATAR, userAvatar)

            return intent
        }
    }

    enum class AppStatus(val value: Int) {
        CLOSED(0),
        BACKGROUND(1),
        FOREGROUND(2)
    }

    /**
     * Hands out IDs for non-call notifications and keeps 0 free for the incoming-call
     * notification.
     */
    object NotificationID {
        /**
         * Starts at 1 and increments before returning, so the first ID handed out is 2.
         */
        private val mAtomicInt = AtomicInteger(1)
        const val INCOMING_VIDEO_CHAT_ID = 0
        const val NOTIFICATION_TAG = "NOTIFICATION_TAG"

        fun getID(): Int {
            var id = mAtomicInt.incrementAndGet()
            // Zero is reachable only after the counter wraps past Int.MAX_VALUE through negative
            // values; at -1 the next increment gives 0, which is skipped to return 1.
            while (id == INCOMING_VIDEO_CHAT_ID) { // 0 is reserved for the incoming video chat notification
                id = mAtomicInt.incrementAndGet()
            }

            return id
        }
    }
}
