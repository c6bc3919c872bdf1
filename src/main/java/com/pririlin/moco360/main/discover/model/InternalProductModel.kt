/*
 * Product data filled by Gson from JSON keys; the private setters keep other classes from changing
 * them.
 */
package com.pririlin.moco360.main.discover.model

import com.google.gson.annotations.SerializedName
import com.pririlin.moco360.base.model.BaseModel

class InternalProductModel : BaseModel() {

    @SerializedName("gems_value")
    var gemsValue = 0
        private set

    @SerializedName("name")
    lateinit var name: String
        private set

    @SerializedName("price")
    var price = 0f
        private set

    @SerializedName("image_url")
    lateinit var imageUrl: String
        private set

    /**
     * Truncates toward zero, so a price of 4.99 gives 4.
     */
    val priceAsInt: Int
        get() = price.toInt()
}
