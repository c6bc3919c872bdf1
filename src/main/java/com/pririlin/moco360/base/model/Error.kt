/*
 * Server error model read by Gson that is also a Throwable, so it can be thrown or returned as a
 * failure. Known error codes live in the companion object, and the derived flags compare code
 * against them.
 */
package com.pririlin.moco360.base.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Error(
    @SerializedName("code") val code: Int = 0,
    @SerializedName("message") override val message: String? = null,
    @SerializedName("payload") val payload: Payload? = null) : Throwable(message) {

    class Payload : Serializable {
        @SerializedName("suspended_from") var suspendedFrom: Long = 0
        @SerializedName("suspended_to") var suspendedTo: Long = 0
    }


    companion object {
        const val API_TOKEN_IS_EXPIRED = 202
        const val NO_AUTHENTICATION = 201
        const val USER_IS_SUSPENDED = 203
        const val USER_IS_NOT_PREMIUM = 802
        const val DO_NOT_ENOUGH_COIN = 401
        const val VIDEO_CHAT_SEARCHING = 807
        const val VIDEO_CHAT_IN_CALL = 808
    }

    /**
     * Codes 203, 201 and 202 count as urgent; any other code, including the default 0, does not.
     */
    val isUrgent: Boolean
        get() = code == USER_IS_SUSPENDED || code == NO_AUTHENTICATION || code == API_TOKEN_IS_EXPIRED

    val isSuspended: Boolean
        get() = code == USER_IS_SUSPENDED

    /**
     * This is 0 when the error carries no payload.
     */
    val suspendedTo: Long
        get() = payload?.suspendedTo ?: 0

    val isNotEnoughCoin: Boolean
        get() = code == DO_NOT_ENOUGH_COIN

}
