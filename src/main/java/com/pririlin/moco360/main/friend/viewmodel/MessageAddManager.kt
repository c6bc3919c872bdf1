/*
 * Keeps one process-wide subscription to chat events and passes each added message from another
 * user to listeners registered under string keys. The private constructor starts the subscription,
 * so the first read of instance begins observing. addListener, removeListener and the dispatch
 * share the map's lock, so any thread may register or remove a listener.
 */
package com.pririlin.moco360.main.friend.viewmodel

import com.pririlin.moco360.base.model.Logger
import io.reactivex.schedulers.Schedulers
import sdk.chat.core.dao.Message
import sdk.chat.core.events.EventType
import sdk.chat.core.events.NetworkEvent
import sdk.chat.core.session.ChatSDK

class MessageAddManager private constructor() {

    companion object {
        /**
         * Volatile together with the second null check inside synchronized means concurrent first
         * reads create one manager and therefore one subscription.
         */
        @Volatile
        private var manager: MessageAddManager? = null

        val instance: MessageAddManager
            get() {
                if (manager == null) {
                    synchronized(this) {
                        if (manager == null) {
                            manager = MessageAddManager()
                        }
                    }
                }

                return manager!!
            }
    }

    /**
     * Holds one callback per key, and adding with an existing key replaces the earlier callback.
     */
    private val mMapListener: HashMap<String, (Message) -> Unit> = hashMapOf()

    init {
        initObserveMessageAdded()
    }

    /**
     * Subscribe message added
     */
    private fun initObserveMessageAdded() {
        // Show received messages
        ChatSDK.events().sourceOnBackground()
            .filter(NetworkEvent.filterType(EventType.MessageAdded))
            .filter { networkEvent ->
                networkEvent.message?.sender != null && !networkEvent.message.sender.equalsEntityID(
                    ChatSDK.currentUserID()
                )
            }
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe({
                Logger.d("MessageAddManager -> new message added, message: ${it.message.text}")
                // Listeners are copied under the lock and invoked after it is released, so a
                // callback can add or remove listeners without changing the map mid-iteration.
                // Callbacks run on an io thread.
                synchronized(mMapListener) { mMapListener.values.toList() }
                    .forEach { onMessageAdded -> onMessageAdded.invoke(it.message) }
            }, {
                Logger.d("MessageAddManager -> new message added, throwable: $it")
            })
    }

    fun addListener(key: String, onMessageAdded: (Message) -> Unit) {
        synchronized(mMapListener) { mMapListener[key] = onMessageAdded }
    }

    fun removeListener(key: String) {
        synchronized(mMapListener) { mMapListener.remove(key) }
    }
}
