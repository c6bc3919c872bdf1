/*
 * Holds a user's subscription record from server JSON, including the plan, payment identifiers and
 * dates kept as strings. It also decides whether the subscription is a platinum plan.
 */
package com.pririlin.moco360.store.model

import com.google.gson.annotations.SerializedName
import com.pririlin.moco360.base.model.BaseModel

class UserSubscriptionModel() : BaseModel() {

    @SerializedName("user_id")
    var userId : Long = 0L

    @SerializedName("subscription")
    var subscription: SubscriptionProductModel? = null
        /**
         * Outside code can read the plan but not assign it; Gson fills it through reflection.
         */
        private set

    @SerializedName("payment_channel")
    lateinit var paymentChannel : String

    @SerializedName("subscription_package_id")
    var subscriptionPackageId : Long = 0L

    @SerializedName("payment_subscription_id")
    lateinit var paymentSubscriptionId : String

    @SerializedName("payment_method")
    var paymentMethod : Int = 0

    @SerializedName("start_at")
    lateinit var startAt : String

    @SerializedName("latest_free_coin_added_at")
    var latestFreeCoinAddedAt : String? = null

    @SerializedName("ended_at")
    lateinit var endedAt : String

    @SerializedName("renew_at")
    var renewAt : String? = null

    @SerializedName("status")
    var status : Int = 0


    /**
     * Uses the nested plan's check first. With no plan, it falls back to the payment subscription
     * id, and the isInitialized guard returns false instead of throwing when Gson never set that
     * id.
     */
    fun isPlatinum(): Boolean{
        return subscription?.isPlatinum()
            ?: if (this::paymentSubscriptionId.isInitialized) paymentSubscriptionId.contains("month.platinum") else false

    }
}
