/*
 * Display data for one chat-list row, implemented by ChatListItemModel. lastOnline is the only
 * mutable property, so it can change after construction.
 */
package com.pririlin.moco360.main.friend.model

interface OnChatItemListModelListener  {

    val avatarImageUrl : String
    val isOnline : Boolean
    var lastOnline : String
    val participantId : Long
    val participantName : String
    val lastMessage : String
    val receivedMessageTime : String
    val isRead : Boolean
    val isGift : Boolean
    val giftImage: String
    val lastMessageTimeUnix: Long
}
