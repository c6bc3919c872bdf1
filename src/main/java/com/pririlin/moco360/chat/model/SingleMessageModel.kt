/*
 * Wraps an SDK Message with its sender's name, id, avatar and gender plus a prepared text, and
 * presents them as a plain text row. Gift and add-friend members are fixed at zero or null, so a
 * subclass such as PrivateGiftNotificationModel overrides only what it needs.
 */
package com.pririlin.moco360.chat.model

import com.pririlin.moco360.chat.view.ItemMessageType

import sdk.chat.core.dao.Message

open class SingleMessageModel(
    protected val mOriginalMessage: Message,
    protected val mSenderName: String,
    protected val mSenderId: Long,
    protected val mSenderAvatar: String,
    protected val mIsFemale: Boolean,
    protected val mMessage: String,
    protected val mWhere: Location = Location.DISCOVER,
) : OnMessageModelListener<Message> {
    override val originalMessage: Message
        get() = mOriginalMessage

    /**
     * PRIVATE gives PRIVATE_SINGLE_TEXT; DISCOVER, also the constructor default, gives
     * SINGLE_TEXT.
     */
    override val itemMessageType: ItemMessageType
        get() = if (mWhere == Location.PRIVATE) ItemMessageType.PRIVATE_SINGLE_TEXT else ItemMessageType.SINGLE_TEXT

    override val userId: String
        get() = mSenderId.toString()
    override val userName: String
        get() = mSenderName
    override val userAvatar: String
        get() = mSenderAvatar
    override val isFemale: Boolean
        get() = mIsFemale
    override val giftId: Long
        get() = 0
    override val giftCategoryId: Long
        get() = 0
    override val giftImage: String?
        get() = null
    override val giftMessage: String?
        get() = null
    override val giftQuantity: Int
        get() = 0

    /**
     * Returns the same stored text for every viewer; myId is not used.
     */
    override fun getMessage(myId: String): String {
        return mMessage
    }

    /**
     * Compares as strings, so sender id 42 matches myId "42" but not "042".
     */
    override fun isMyMessage(myId: String): Boolean {
        return myId == mSenderId.toString()
    }

    override val where: Location
        get() = mWhere

    override val addFriendCoin: Int
        get() = 0

    override val addFriendGem: Int
        get() = 0
}
