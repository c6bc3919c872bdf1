/*
 * Copies a Bundle's entries into a JSON string or a HashMap. Both stop at the first key that
 * throws and return whatever was collected before it.
 */
package com.pririlin.moco360.extention

import android.os.Bundle

import java.util.HashMap

import org.json.JSONObject

fun Bundle.toJsonString(): String {
    val json = JSONObject()
    try {
        for (key in keySet()) {
            json.put(key, JSONObject.wrap(get(key)))
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return json.toString()
}

internal fun Bundle.toHashMap(): HashMap<String, Any> {
    val map = HashMap<String, Any>()
    try {
        keySet().forEach { key ->
            get(key)?.let { map[key] = it }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return map
}
