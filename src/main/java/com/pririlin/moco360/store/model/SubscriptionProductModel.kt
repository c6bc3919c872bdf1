/*
 * Subscription plan parsed from server JSON, with the subs billing SKU type and the title as its
 * display name. Analytics add the title to the base bundle. Price and introductory price come from
 * the attached skuDetails, and platinum status is read from the product id.
 */
package com.pririlin.moco360.store.model

import android.os.Bundle
import android.text.TextUtils
import com.android.billingclient.api.BillingClient
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class SubscriptionProductModel : InAppProductModel() {
    @SerializedName("title")
    lateinit var title : String
    @SerializedName("month_number")
    var monthNumber : Int = 0
    @SerializedName("price_per_month")
    var pricePerMonth : Float = 0.0f
    @SerializedName("free_coin_per_month")
    var freeCoinPerMonth : Int = 0
    @SerializedName("offer")
    var offer: Offer? = null

    /**
     * Optional offer details nested under the offer key; the field stays null when the key is
     * absent.
     */
    class Offer: Serializable {
        @SerializedName("quantity")
        var quantity: Long = 0L

        @SerializedName("duration")
        var duration: Long = 0L

        @SerializedName("event")
        var event: String = ""

        @SerializedName("gift_id")
        var giftId: Long = 0L
    }

    private val skuType = BillingClient.SkuType.SUBS

    /**
     * Substring test on the product id, so any id containing month.platinum returns true;
     * iapProductId must already be set.
     */
    fun isPlatinum() = iapProductId.contains("month.platinum")

    override fun getDisplayName(): String {
        return title
    }

    override fun getSkuType(): String {
        return skuType
    }

    fun displayPrice(): String? {
        return skuDetails?.price
    }

    fun introductoryPrice() =  skuDetails?.introductoryPrice

    /**
     * True only when skuDetails exists and reports a non-empty introductory price, because
     * TextUtils.isEmpty treats null as empty.
     */
    fun hasIntroductoryPrice() = !TextUtils.isEmpty(introductoryPrice())

    override fun toAnalyticBundle(): Bundle {
        val bundle = super.toAnalyticBundle()
        bundle.putString("title", getDisplayName())
        return bundle
    }

    /**
     * Clones the parsed plan fields, while offer and skuDetails stay null in the copy. title,
     * iapProductId and currency must already be set, or reading them throws.
     */
    fun copy(): SubscriptionProductModel {
        val copy = SubscriptionProductModel()
        copy._id = this.id
        copy.createdAt = this.createdAt
        copy.updatedAt = this.updatedAt
        copy.iapProductId = this.iapProductId
        copy.monthNumber = this.monthNumber
        copy.pricePerMonth = this.pricePerMonth
        copy.currency = this.currency
        copy.savePercent = this.savePercent
        copy.title = this.title
        copy.isOffer = this.isOffer
        copy.freeCoinPerMonth = this.freeCoinPerMonth
        copy.currency = this.currency
        return copy
    }

}
