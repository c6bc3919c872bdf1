/*
 * Defines what a message list reads for each row: item type, text, sender, gift details, location
 * and add-friend amounts, with T the underlying message object.
 */
package com.pririlin.moco360.chat.model

import com.pririlin.moco360.chat.view.ItemMessageType

interface OnMessageModelListener<T> {
    val originalMessage: T
    val itemMessageType: ItemMessageType
    fun getMessage(myId: String): String

    val giftId: Long
    val giftCategoryId: Long
    val giftImage: String?
    val giftMessage: String?
    val giftQuantity: Int


    val userId: String?
    val userName: String
    val userAvatar: String?
    val isFemale: Boolean

    /**
     * Takes the current user's id so an implementation can decide ownership per viewer.
     */
    fun isMyMessage(myId: String): Boolean
    val where: Location

    val addFriendCoin: Int
    val addFriendGem: Int
}
