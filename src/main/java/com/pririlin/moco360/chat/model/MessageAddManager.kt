/*
 * Keeps one process-wide subscription to the chat SDK event stream and passes each MessageAdded
 * event sent by another user to registered callbacks. Callbacks sit in a map keyed by string,
 * guarded by locking the map, so adding under an existing key replaces the earlier callback. The
 * subscription starts when getInstance first builds the instance, and its Disposable is not kept.
 */
package com.pririlin.moco360.chat.model

import com.pririlin.moco360.base.model.Logger

import io.reactivex.schedulers.Schedulers

import java.util.HashMap

import sdk.chat.core.dao.Message
import sdk.chat.core.events.EventType
import sdk.chat.core.session.ChatSDK

class MessageAddManager private constructor() {
    private val mTag: String = "MessageAddManager"

    companion object {
        @Volatile
        private var instance: MessageAddManager? = null

        /**
         * The volatile read skips the lock once an instance exists; the second check inside the
         * lock stops two threads from both building one.
         */
        fun getInstance(): MessageAddManager =
            instance ?: synchronized(this) {
                instance ?: MessageAddManager().also { instance = it }
            }
    }

    private val mMapListener = HashMap<String, (Message) -> Unit>()

    init {
        initObserveMessageAdded()
    }

    private fun initObserveMessageAdded() {
        Logger.d("$mTag -> initObserveMessageAdded")
        ChatSDK.events().sourceOnBackground()
            .filter {
                Logger.d("$mTag -> initObserveMessageAdded -> networkEventType: ${it.type}")
                it.type == EventType.MessageAdded
            }
            // Only messages sent by other users are forwarded to listeners
            .filter {
                val sender = it.message?.sender
                Logger.d("$mTag -> initObserveMessageAdded -> sender: $sender")
                // Events whose message has no sender are dropped as well.
                sender != null && !sender.equalsEntityID(ChatSDK.currentUserID())
            }
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe({
                Logger.d("$mTag -> new message added")
                // Copies the callbacks under the lock and runs them outside it, so a callback can
                // add or remove listeners without blocking or changing the map during iteration.
                val listeners = synchronized(mMapListener) { mMapListener.values.toList() }
                listeners.forEach { u ->
                    u.invoke(
                        it.message
                    )
                }
            }, {
                // In RxJava an error ends the stream, so after this log no later message reaches
                // any listener.
                Logger.d("$mTag -> new message added, throwable: $it")
            })
    }

    fun addListener(key: String, onMessageAdded: (Message) -> Unit) {
        Logger.d("$mTag -> addListener -> key: $key")
        synchronized(mMapListener) { mMapListener[key] = onMessageAdded }
    }

    fun removeListener(key: String) {
        Logger.d("$mTag -> removeListener -> key: $key")
        synchronized(mMapListener) { mMapListener.remove(key) }
    }
}
