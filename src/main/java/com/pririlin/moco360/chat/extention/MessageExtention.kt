/*
 * Derives values from a chat Message: its date in whole seconds, a message kind read from the
 * metadata "type" entry, and, for gift messages only, a gift model parsed from the metadata "data"
 * entry. The gift lookup depends on the kind check, and the JvmName functions give Java callers
 * plain function names for the same properties.
 */
package com.pririlin.moco360.chat.extention

import com.google.gson.Gson
import com.pririlin.moco360.chat.firebase.Metadata
import com.pririlin.moco360.chat.model.MessageType
import com.pririlin.moco360.chat.model.SpecialMessageModel
import com.pririlin.moco360.main.discover.model.RtcGiftModel
import java.util.Locale
import sdk.chat.core.dao.Message

/**
 * Integer division drops the remainder, so a date of 1999 ms gives 1 second.
 */
val Message.timeInSecond: Long
    get() = date.time / 1000

val Message.metaMessageType: MessageType
    get() {
        val type = metaValuesAsMap[Metadata.TYPE]
        // Matches the lowercase enum names, so "gift" gives GIFT; any other string, including
        // "GIFT" or a missing entry, falls back to TEXT.
        return when (type) {
            MessageType.GIFT.name.lowercase(Locale.ENGLISH) -> MessageType.GIFT
            MessageType.SUGGESTION.name.lowercase(Locale.ENGLISH) -> MessageType.SUGGESTION
            else -> MessageType.TEXT
        }
    }

val Message.rtcGiftModel: RtcGiftModel?
    get() {
        if (metaMessageType != MessageType.GIFT) {
            return null
        }
        val map = metaValuesAsMap

        val gift = SpecialMessageModel.fromJson(
            Gson(), map[Metadata.DATA]?.toString() ?: "", RtcGiftModel::class.java
        )
        return gift?.data
    }

fun Message.clone() = Message(
    id,
    entityID,
    date,
    type,
    status,
    senderId,
    threadId,
    nextMessageId,
    previousMessageId
)

@JvmName("metaMessageTypeOf") fun Message.getMetaMessageType(): MessageType = metaMessageType

@JvmName("metaMessageTypeOfMessage") fun getMetaMessageType(msg: Message): MessageType = msg.metaMessageType

@JvmName("rtcGiftModelOf") fun Message.getRtcGiftModel(): RtcGiftModel? = rtcGiftModel

@JvmName("timeInSecondOf") fun getTimeInSecond(msg: Message): Long = msg.timeInSecond
