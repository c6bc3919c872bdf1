/*
 * An RTC failure, made of an integer code and an optional exception.
 */
package com.pririlin.moco360.rtc

class RtcError(
    val errorCode: Int,
    val ex: Exception?

) {
    companion object {
        const val CONNECTION_STATE_CONNECTED = 3
        const val CONNECTION_STATE_RECONNECTING = 4
        const val CONNECTION_STATE_FAILED = 5

    }
}
