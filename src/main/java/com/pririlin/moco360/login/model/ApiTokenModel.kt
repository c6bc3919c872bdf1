/*
 * Holds the login token response that Gson fills from matching JSON keys, with the nested
 * Extension carrying the chat token; any absent key leaves its empty or zero default.
 */
package com.pririlin.moco360.login.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
class ApiTokenModel {
    @SerializedName("access_token")
    val apiToken: String = ""

    @SerializedName("refresh_token")
    val refreshToken: String = ""

    @SerializedName("expire_at")
    val expireAt: Long = 0

    @SerializedName("expire_in")
    val expireIn: Long = 0

    @SerializedName("extension")
    var extension: Extension = Extension()


    class Extension(): Serializable{
        @SerializedName("chat_token")
        val chatToken:String=""
    }
}
