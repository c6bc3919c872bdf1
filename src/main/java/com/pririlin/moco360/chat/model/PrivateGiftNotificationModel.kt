/*
 * Reuses SingleMessageModel for sender and text but marks the row as PRIVATE_GIFT_NOTIFICATION and
 * adds a gift image URL. Gift id, category and quantity still come from the base, so they stay 0.
 */
package com.pririlin.moco360.chat.model

import com.pririlin.moco360.chat.view.ItemMessageType

import sdk.chat.core.dao.Message

class PrivateGiftNotificationModel(
    originalMessage: Message,
    senderName: String,
    senderId: Long,
    senderAvatar: String,
    isFemale: Boolean,
    message: String,
    where: Location,
    private val mGiftImageUrl: String,
) : SingleMessageModel(
    originalMessage,
    senderName,
    senderId,
    senderAvatar,
    isFemale,
    message,
    where,
) {
    override val itemMessageType: ItemMessageType
        get() = ItemMessageType.PRIVATE_GIFT_NOTIFICATION
    /**
     * Narrows the base's nullable String to non-null.
     */
    override val giftImage: String
        get() = mGiftImageUrl
}
