/*
 * Declares the chat operations callers run through the chat SDK: joining, leaving or creating a
 * thread and sending text, gift or suggestion messages. Because it extends
 * ChatSDKActionsObservables, an implementer also carries the LiveData fields that observers watch.
 */
package com.pririlin.moco360.chat.model

import com.pririlin.moco360.main.discover.model.GiftModel
import com.pririlin.moco360.main.message.model.SuggestionModel
import com.pririlin.moco360.rtc.SendFrom

import sdk.chat.core.dao.Message
import sdk.chat.core.dao.Thread
import sdk.chat.core.dao.User

interface ChatSDKActions : ChatSDKActionsObservables {
    /**
     * Returns nothing, so callers cannot get an outcome from the call itself.
     */
    fun joinOrCreateThread(
        name: String,
        userList: List<User>,
        threadType: Int
    )

    fun leaveThread()

    /**
     * Hands the created thread, or null, to the callback instead of returning it.
     */
    fun createThread(onResult: (Thread?) -> Unit)

    /**
     * translatedText defaults to the text itself when no translation is given.
     */
    fun sendText(text: String, screen: String, translatedText: String = text): Message?

    fun sendGift(
        gift: GiftModel,
        quantity: Int,
        receiverId: Long,
        screen: String,
        sendFrom: SendFrom,
        isPurchased: Boolean,
        expectedData: Any?
    ): Message?

    /**
     * The result may be null, so callers must handle that.
     */
    fun sendSuggestion(
        suggestion: SuggestionModel,
        receiverId: Long,
        screen: String,
    ): Message?

    val hasJoinedThread: Boolean
}
