/*
 * Models a JSON payload with a type tag and a typed data body. getMessageType reads only the tag
 * with org.json, and fromJson parses the whole payload with Gson into the data class the caller
 * names; both catch any exception and return null instead of throwing.
 */
package com.pririlin.moco360.chat.model

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

import org.json.JSONObject

class SpecialMessageModel<T>(
    @SerializedName("type")
    val type: MessageType,

    @SerializedName("data")
    val data: T,
) {
    companion object {
        fun <T> fromJson(gson: Gson, json: String, genericType: Class<T>): SpecialMessageModel<T>? {
            return try {
                val type: Type =
                    TypeToken.getParameterized(SpecialMessageModel::class.java, genericType).type
                gson.fromJson(json, type)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        fun getMessageType(json: String): MessageType? {
            val messageType = try {
                val jsonObject = JSONObject(json)
                when {
                    jsonObject.has("type") -> {
                        // getString also turns a numeric tag into text, so both 0 and "0" give
                        // GIFT; any other tag, or none, gives null.
                        when (jsonObject.getString("type")) {
                            "0" -> MessageType.GIFT
                            "1" -> MessageType.SUGGESTION
                            else -> null
                        }
                    }
                    else -> null
                }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            return messageType

        }
    }
}
