/*
 * Provides thin Gson wrappers that turn parse failures into an empty string or null instead of
 * throwing, creating a new Gson on each call.
 */
package com.pririlin.moco360.base.model

import com.google.gson.Gson
import com.google.gson.JsonParseException
import java.lang.reflect.Type

object JsonUtils {
    fun <T : Any> toJson(t: T?): String {
        return try {
            Gson().toJson(t)
        } catch (e: JsonParseException) {
            ""
        }

    }

    /**
     * type supplies the full generic type; malformed JSON returns null after the stack trace is
     * printed.
     */
    fun <T> fromJson(json: String, type: Type): T? {
        return try {
            Gson().fromJson<T>(json, type)
        } catch (e: JsonParseException) {
            e.printStackTrace()
            null
        }
    }
}
