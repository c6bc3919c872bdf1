/*
 * Display categories that lastOnlineToPair picks from the time since the user was last online.
 */
package com.pririlin.moco360.chat.extention

enum class Type {
    UNKNOWN, ONLINE, MINUTE, HOUR, DAY, TIME_STRING
}
