/*
 * Maps a store product model to the AnalyticPayload used for purchase analytics, keeping its save
 * percent and currency.
 */
package com.pririlin.moco360.extention

import com.pririlin.moco360.analytic.AnalyticPayload
import com.pririlin.moco360.store.model.InAppProductModel
import com.pririlin.moco360.store.model.OneTimeProductModel
import com.pririlin.moco360.store.model.SubscriptionProductModel

internal fun InAppProductModel.toAnalyticPayload(
    userId: Long,
    purchaseFrom: String,
    successMessage: String = ""
): AnalyticPayload? {
    return when (this) {
        is SubscriptionProductModel -> {
            // Subscriptions report their per-month price rather than a total.
            AnalyticPayload(
                userId,
                purchaseFrom,
                savePercent,
                pricePerMonth.toDouble(),
                currency,
                successMessage
            )
        }
        is OneTimeProductModel -> {
            // One-time products report their plain price.
            AnalyticPayload(
                userId,
                purchaseFrom,
                savePercent,
                price.toDouble(),
                currency,
                successMessage
            )
        }
        else -> {
            // Any other subtype yields no payload.
            null
        }
    }
}
