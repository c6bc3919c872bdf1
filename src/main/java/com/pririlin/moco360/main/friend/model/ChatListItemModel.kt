/*
 * Plain value holder for one chat-list row, implementing OnChatItemListModelListener through its
 * constructor properties. giftImage defaults to an empty string, and lastOnline is the only
 * property that can be reassigned.
 */
package com.pririlin.moco360.main.friend.model

class ChatListItemModel(
        override val avatarImageUrl : String,
        override val isOnline : Boolean,
        override var lastOnline : String,
        override val participantName : String,
        override val participantId : Long,
        override val lastMessage : String,
        override val receivedMessageTime : String,
        override val isRead : Boolean,
        override val isGift : Boolean,
        override val giftImage : String = "",
        override val lastMessageTimeUnix: Long

) : OnChatItemListModelListener {

}
