/*
 * Carries purchase details as an AppBillingClient developer payload, turning them into a JSON
 * string and parsing that string back. toJson always writes all six keys, so a string it produced
 * parses back through fromJson into the same values. fromJson returns null for input that lacks a
 * required key or fails to parse.
 */
package com.pririlin.moco360.analytic

import com.pririlin.moco360.base.model.AppBillingClient
import org.json.JSONObject

class AnalyticPayload(val userId: Long,
                      val purchaseFrom: String,
                      val savePercent: Int,
                      val price: Double,
                      val currency: String,
                      val successMessage: String = "") : AppBillingClient.DeveloperPayload() {

    override fun toJson(): String {
        val jsonObject = JSONObject()
        jsonObject.put(USER_ID, userId)
        jsonObject.put(PURCHASE_FROM, purchaseFrom)
        jsonObject.put(SAVE_PERCENT, savePercent)
        jsonObject.put(PRICE, price)
        jsonObject.put(CURRENCY, currency)
        jsonObject.put(SUCCESS_MESSAGE, successMessage)
        return jsonObject.toString()
    }

    companion object {

        private const val USER_ID = "user_id"
        private const val PURCHASE_FROM = "purchase_from"
        private const val SAVE_PERCENT = "save_percent"
        private const val PRICE = "price"
        private const val CURRENCY = "currency"
        private const val SUCCESS_MESSAGE = "success_message"

        /**
         * Requires user_id, purchase_from, currency and success_message, while save_percent and
         * price fall back to 0 and 0.0 when absent. For example,
         * {"user_id":5,"purchase_from":"store","currency":"USD"} yields null because
         * success_message is missing, even though the constructor gives it an empty default.
         */
        fun fromJson(json: String): AnalyticPayload? {
            try {
                val jsonObject = JSONObject(json)
                if (jsonObject.has(USER_ID)) {
                    val userId = jsonObject.getLong(USER_ID)
                    if (jsonObject.has(PURCHASE_FROM)) {
                        val purchaseFrom = jsonObject.getString(PURCHASE_FROM)
                        val savePercent = if (jsonObject.has(SAVE_PERCENT)) jsonObject.getInt(SAVE_PERCENT) else 0
                        val price = if (jsonObject.has(PRICE)) jsonObject.getDouble(PRICE) else 0.0
                        if (jsonObject.has(CURRENCY)) {
                            val currency = jsonObject.getString(CURRENCY)
                            if (jsonObject.has(SUCCESS_MESSAGE)) {
                                val successMessage = jsonObject.getString(SUCCESS_MESSAGE)
                                return AnalyticPayload(userId, purchaseFrom, savePercent, price, currency, successMessage)
                            }
                        }
                    }
                }
                return null
            } catch (e: Exception) {
                // Malformed JSON, or a present key with a value of the wrong type such as a
                // non-numeric user_id, lands here; the trace is printed and null is returned.
                e.printStackTrace()
            }
            return null
        }
    }
}
