package com.pririlin.moco360.chat.model

import com.google.gson.annotations.SerializedName

/**
 * Kind of a chat message. In a SpecialMessageModel's JSON "type" it is written as its number
 * ("0" GIFT, "1" SUGGESTION), which SpecialMessageModel.getMessageType reads back; message
 * metadata stores the lowercase name instead.
 */
enum class MessageType {
    @SerializedName("0")
    GIFT,

    @SerializedName("1")
    SUGGESTION,

    @SerializedName("2")
    TEXT
}
