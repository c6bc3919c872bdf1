/*
 * Maps one owned bag item from JSON via Gson, linking owner and gift (by id and nested GiftModel)
 * with selection, count and expiry fields.
 */
package com.pririlin.moco360.bag.model

import com.google.gson.annotations.SerializedName
import com.pririlin.moco360.base.model.BaseModel
import com.pririlin.moco360.main.discover.model.GiftModel

class ProductInBagModel : BaseModel() {
    @SerializedName("gift_id")
    var giftId: Long = 0

    @SerializedName("user_id")
    var userId: Long = 0

    /**
     * A getter over the inherited id with no backing field, so Gson neither reads nor writes it.
     */
    val userGiftId: Long get() = id

    /**
     * lateinit: reading it before Gson fills it throws UninitializedPropertyAccessException.
     */
    @SerializedName("gift")
    lateinit var gift: GiftModel

    @SerializedName("choose")
    var choose: Boolean = false

    @SerializedName("count")
    var count: Int = 0

    @SerializedName("valid_to")
    var validTo: Long = 0

    @SerializedName("received_from")
    var receivedFrom: String = ""
}
