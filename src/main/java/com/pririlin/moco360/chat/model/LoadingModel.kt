/*
 * Supplies a placeholder message model whose item type is LOADING, so a list of message models can
 * hold a loading row. Every member returns a fixed value, and originalMessage is a new empty
 * Message.
 */
package com.pririlin.moco360.chat.model

import com.pririlin.moco360.chat.view.ItemMessageType

import sdk.chat.core.dao.Message

class LoadingModel : OnMessageModelListener<Message> {
    override val originalMessage: Message = Message()
    override val itemMessageType: ItemMessageType
        get() = ItemMessageType.LOADING

    override val userId: String
        get() = ""
    /**
     * userName and userAvatar return fixed literal strings, not data from any user.
     */
    override val userName: String
        get() = "mSenderName"
    override val userAvatar: String
        get() = "mSenderAvatar"

    override val giftId: Long
        get() = 0
    override val giftCategoryId: Long
        get() = 0
    override val giftImage: String?
        get() = null
    override val isFemale: Boolean
        get() = false
    override val giftQuantity: Int
        get() = 0

    override val giftMessage: String?
        get() = null

    override fun getMessage(myId: String): String {
        return ""
    }

    /**
     * Always treats the row as the current user's own, whatever myId is passed.
     */
    override fun isMyMessage(myId: String): Boolean {
        return true
    }

    override val where: Location
        get() = Location.PRIVATE

    override val addFriendCoin: Int
        get() = 0

    override val addFriendGem: Int
        get() = 0
}
