/*
 * Describes a coin package sold as a one-time purchase, filled from server JSON by Gson. The
 * extension block flags popular items and carries a badge image, and the billing SKU type is
 * always in-app. The class also acts as a coin entry for CoinStoreListView by reporting its
 * amount. It adds its name to the analytics bundle built by the base class, and copy() clones the
 * parsed fields.
 */
package com.pririlin.moco360.store.model

import android.os.Bundle
import com.android.billingclient.api.BillingClient
import com.google.gson.annotations.SerializedName
import com.pririlin.moco360.store.view.CoinStoreListView
import java.io.Serializable

class OneTimeProductModel : InAppProductModel() ,CoinStoreListView.OnCoinListener {
    @SerializedName("name")
    lateinit var name : String
    @SerializedName("image_url")
    lateinit var imageUrl : String
    @SerializedName("amount")
    var amount: Int = 0
    @SerializedName("quantity")
    var quantity: String? = null
    @SerializedName("valid_from")
    var validFrom: String? = null
    @SerializedName("valid_to")
    var validTo: String? = null
    @SerializedName("price")
    var price: Float = 0F
    @SerializedName("display_price")
    lateinit var displayPrice: String
    @SerializedName("discount")
    var discount: Int = 0
    @SerializedName("discount_price")
    var discountPrice: Float = 0F
    @SerializedName("discount_from")
    var discountFrom: Long = 0L
    @SerializedName("discount_to")
    var discountTo: Long = 0L
    @SerializedName("discount_display_price")
    lateinit var discountDisplayPrice: String


    /**
     * Defaults to an empty Extension, so isMostPopular and getSoftNodgesImageUrl still work when
     * the JSON has no extension key.
     */
    @SerializedName("extension")
    var extension: Extension = Extension()

    class Extension: Serializable {
        @SerializedName("nodge_image")
        var softNodgeImage: String = ""
        @SerializedName("type")
        var type: Type = Type.NONE

    }

    private val skuType = BillingClient.SkuType.INAPP

    var spanSize = 1

    override fun getSkuType(): String {
        return skuType
    }

    fun isMostPopular(): Boolean{
        return extension.type == Type.MOST_POPULAR
    }

    fun getSoftNodgesImageUrl(): String{
        return extension.softNodgeImage
    }

    /**
     * The coin count given to the store list listener is the parsed amount.
     */
    override val numberOfCoin: Int get() {
        return amount
    }

    override fun getDisplayName(): String {
        return name
    }

    override fun toAnalyticBundle(): Bundle {
        val bundle = super.toAnalyticBundle()
        bundle.putString("name", getDisplayName())
        return bundle
    }


    /**
     * Localized price text from Play billing, which is null until skuDetails is attached; the
     * server's displayPrice field is not read here.
     */
    fun displayPrice(): String? {
        return skuDetails?.price
    }

    /**
     * Clones the fields one by one and shares the same Extension instance. skuDetails and spanSize
     * start again at null and 1. Every lateinit field read here must already be set, or Kotlin
     * throws UninitializedPropertyAccessException.
     */
    fun copy() : OneTimeProductModel{
        val copy = OneTimeProductModel()
        copy._id = this.id
        copy.createdAt = this.createdAt
        copy.updatedAt = this.updatedAt
        copy.iapProductId = this.iapProductId
        copy.name = this.name
        copy.imageUrl = this.imageUrl
        copy.amount = this.amount
        copy.quantity = this.quantity
        copy.validFrom = this.validFrom
        copy.validTo = this.validTo
        copy.price = this.price
        copy.displayPrice = this.displayPrice
        copy.discount = this.discount
        copy.discountPrice = this.discountPrice
        copy.discountFrom = this.discountFrom
        copy.discountTo = this.discountTo
        copy.discountDisplayPrice = this.discountDisplayPrice
        copy.isOffer = this.isOffer
        copy.extension = this.extension
        copy.currency = this.currency
        return copy
    }

}
