/*
 * Base store product shared by one-time and subscription items. Subclasses supply the display name
 * and billing SKU type, and Play billing details attached after parsing drive the price text.
 */
package com.pririlin.moco360.store.model

import android.os.Bundle
import com.android.billingclient.api.SkuDetails
import com.google.gson.annotations.SerializedName
import com.pririlin.moco360.base.model.BaseModel
import java.text.DecimalFormat

open class InAppProductModel : BaseModel() {
    @SerializedName("iap_product_id")
    lateinit var iapProductId : String

    @SerializedName("currency")
    lateinit var currency : String

    @SerializedName("save_percent")
    var savePercent:Int = 0

    var skuDetails: SkuDetails? = null

    var isOffer: Boolean = false

    fun totalPrice() :String{
        // Whole-number pattern with grouping, so 1234567.0 prints as 1,234,567.
        val formatter = DecimalFormat("#,##0")
        // Converts price micros to currency units; without skuDetails the amount is 0.
        var priceToDisplay = (skuDetails?.priceAmountMicros ?: 0) / 1000000f

        if (savePercent > 0) {
            // Reverses the saving, so 75.0 with savePercent 25 becomes 75*100/75 = 100.0 and the
            // price before the saving is shown.
            val originPrice = priceToDisplay * 100 / (100 - savePercent)
            priceToDisplay = originPrice
        }
        return "${formatter.format(priceToDisplay)}${skuDetails?.priceCurrencyCode}"
    }

    open fun toAnalyticBundle(): Bundle{
        val bundle = Bundle()
        bundle.putLong("id", id)
        bundle.putString("iap_product_id", iapProductId)
        return  bundle
    }

    open fun getDisplayName() : String{
        return ""
    }

    open fun getSkuType():String{
        return ""
    }

}
