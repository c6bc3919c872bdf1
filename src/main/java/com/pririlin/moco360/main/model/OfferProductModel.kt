/*
 * Holds one offer read from JSON by Gson, either a subscription (type 0) or a coin package (type
 * 1), with an end time in validTo. shouldShow requires a status of 0 or 1 and a valid offer.
 */
package com.pririlin.moco360.main.model

import com.google.gson.annotations.SerializedName
import com.pririlin.moco360.base.model.BaseModel
import com.pririlin.moco360.base.model.StringUtils
import com.pririlin.moco360.store.model.OneTimeProductModel
import com.pririlin.moco360.store.model.SubscriptionProductModel

class OfferProductModel : BaseModel() {
    @SerializedName("subscription")
    var subscription: SubscriptionProductModel? = null

    @SerializedName("coin_package")
    var coinPackage: OneTimeProductModel? = null

    @SerializedName("valid_from")
    var validFrom: String? = null

    @SerializedName("valid_to")
    var validTo: String? = null

    @SerializedName("status")
    var status: Int = 0

    @SerializedName("type")
    var type: Int = 0

    fun isValid(): Boolean {
        // Parses validTo to a number, passes it through toClientDate and compares it with the
        // current time in seconds; the offer is valid only while the end lies strictly later.
        return (StringUtils.toClientDate(StringUtils.toLong(validTo)) - System.currentTimeMillis() / 1000) > 0
    }

    val isSubsciption: Boolean get() {
        return type == 0 && subscription != null
    }

    val isCoinPackage: Boolean get() {
        return type == 1 && coinPackage != null
    }

    val shouldShow: Boolean
        get() = (status == 0 || status == 1) && isValid()
}
