/*
 * Reads prices and type flags from Play Billing SkuDetails and builds the analytics Bundles logged
 * for a purchase. Prices arrive in micro-units and are divided by one million. Subscriptions that
 * have an introductory price report that price. The failure Bundle is the success Bundle plus an
 * error code and message, so both events share the same keys.
 */
package com.pririlin.moco360.extention

import android.os.Bundle

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.SkuDetails
import com.pririlin.moco360.analytic.AnalyticPayload

/**
 * Parse price from micros to double; subscriptions with an introductory price use that price
 * */
internal fun SkuDetails.parsePriceToDouble(): Double {
    // Example: 4_990_000 micros / 1_000_000f gives 4.99.
    val price = priceAmountMicros / 1_000_000f
    return if (isSubscription && hasIntroductoryPrice) {
        introductoryPriceAmountMicros / 1_000_000f
    } else {
        price
    }.toDouble()
}

internal val SkuDetails.isSubscription get() = this.type == BillingClient.SkuType.SUBS

internal val SkuDetails.hasIntroductoryPrice get() = !this.introductoryPrice.isNullOrEmpty()

internal fun SkuDetails.toAnalyticSuccessful(
    userId: String,
    skuDetails: SkuDetails,
    payload: AnalyticPayload?
): Bundle {
    val bundle = Bundle()
    bundle.apply {
        putString("User Id", userId)
        putString("Store Product Id", sku)
        title?.let {
            putString("Package Name", it)
        }
        description?.let {
            putString("Description", it)
        }
        payload?.purchaseFrom?.let {
            putString("Last Screen", it)
        }
        // Save percent is written only for subscriptions that have a payload. Otherwise 0 is used,
        // which also turns off the discount back-calculation below.
        val savePercent = if (isSubscription && payload != null) {
            payload.savePercent.also {
                putInt("Save percent", it)
            }
        } else {
            0
        }
        putString(
            "Payment Type",
            if (isSubscription) "Subscription" else "IAP"
        )
        putString("Payment Method", "GG Pay")
        // This replaces any "Package Name" taken from the receiver's title above with the title of
        // the skuDetails argument.
        putString("Package Name", skuDetails.title)
        // A null payload or an empty currency falls back to "USD".
        if (payload?.currency.isNullOrEmpty()) {
            putString("Currency", "USD")
        } else {
            putString("Currency", payload?.currency)
        }
        // Without a payload, no Payment Value is written.
        payload?.let {
            // Example: a price of 2_990_000 with savePercent 50 on an introductory subscription
            // gives 2.99 * 100 / 50 = 5.98.
            val price = it.price / 1_000_000f
            // Calculate the price before discount
            if (isSubscription && skuDetails.hasIntroductoryPrice && savePercent > 0) {
                (price.toDouble() * 100 / (100 - savePercent)).let { originPrice ->
                    putDouble("Payment Value", originPrice)
                }
            } else {
                putDouble("Payment Value", price.toDouble())
            }
        }
    }
    return bundle
}

internal fun SkuDetails.toAnalyticFailed(
    userId: String,
    skuDetails: SkuDetails,
    payload: AnalyticPayload?,
    errorCode: Int,
    errorMessage: String
): Bundle {
    val bundle = toAnalyticSuccessful(userId, skuDetails, payload)
    return bundle.apply {
        putInt("Error Code", errorCode)
        putString("Error Message", errorMessage)
    }
}
