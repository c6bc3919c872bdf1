/*
 * Gift data parsed from JSON with Gson; fromJson turns a parse failure into null after printing
 * the stack trace.
 */
package com.pririlin.moco360.main.discover.model

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

class RtcGiftModel(
        @SerializedName("id") val id: Long = 0,
        @SerializedName("category_id") val categoryId: Long = 0,
        @SerializedName("quantity") val quantity: Int = 0,
        @SerializedName("show_in_chat_box") val showInChatBox: Boolean = true,
) {

    companion object {
        fun fromJson(gson: Gson, json: String): RtcGiftModel? {
            return try {
                gson.fromJson(json, object : TypeToken<RtcGiftModel>() {}.type)
            } catch (ex: Exception) {
                ex.printStackTrace()
                // Any exception ends here, so callers must handle a null result.
                null
            }
        }
    }
}
