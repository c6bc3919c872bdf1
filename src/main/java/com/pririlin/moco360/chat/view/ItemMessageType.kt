/*
 * Lists the kinds of chat items, each with a fixed integer code that getType() and value both
 * return, plus a lookup by constant name.
 */
package com.pririlin.moco360.chat.view

enum class ItemMessageType constructor(private val type: Int) {
    PRIVATE_SINGLE_TEXT(0),
    PRIVATE_SUGGESTION_TEXT(1),
    PRIVATE_SUGGESTION_REQUEST_GIFT(2),
    PRIVATE_GIFT_NOTIFICATION(3),
    SUGGESTION_TEXT(6),
    SUGGESTION_REQUEST_GIFT(7),
    SUGGESTION_ACCEPT_FRIEND(8),
    GIFT_NOTIFICATION(9),
    SINGLE_TEXT(10),
    LINK(11),
    IMAGE(12),
    VIDEO(13),
    EVENT_MISSED_CALL(14),
    EVENT_ENDED_CALL(15),
    LOADING(99);

    fun getType(): Int {
        return type
    }

    val value: Int
        get() {
            return type
        }

    /**
     * False only for the two call-event kinds, codes 14 and 15.
     */
    val isNotEvent: Boolean get() {
        return type != EVENT_MISSED_CALL.value && type != EVENT_ENDED_CALL.value
    }

    companion object {
        /**
         * Matches the constant name, such as "LINK", not the integer code; any other string throws
         * IllegalArgumentException.
         */
        fun fromString(value: String): ItemMessageType = values().find { it.name == value }
            ?: throw IllegalArgumentException("Cannot find enum value with value: \'$value\'")
    }
}
