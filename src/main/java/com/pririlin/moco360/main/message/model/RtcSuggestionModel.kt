/*
 * Parses a suggestion from a JSON string. Because every constructor parameter has a default,
 * Kotlin gives the class a no-argument constructor, so missing keys keep these defaults.
 */
package com.pririlin.moco360.main.message.model

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

class RtcSuggestionModel(
    @SerializedName("id")
    val id: Long = 0L,

    @SerializedName("sender_gender")
    val sender_gender: Int = 0,

    @SerializedName("show_in_chat_box")
    val showInChatBox: Boolean = true
) {
    companion object {
        /**
         * Catches any exception that Gson throws on malformed JSON, prints the stack trace and
         * returns null instead.
         */
        fun fromJson(gson: Gson, json: String): RtcSuggestionModel? {
            return try {
                gson.fromJson(
                    json,
                    object : TypeToken<RtcSuggestionModel>() {}.type
                )
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }
}
