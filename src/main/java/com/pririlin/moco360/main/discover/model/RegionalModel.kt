/*
 * Region data read by Gson; isSelected has no annotation and stays publicly writable, so it holds
 * selection made on the client.
 */
package com.pririlin.moco360.main.discover.model

import com.google.gson.annotations.SerializedName
import com.pririlin.moco360.base.model.BaseModel

class RegionalModel : BaseModel() {

    @SerializedName("name")
    lateinit var name: String
        private set

    @SerializedName("countries")
    lateinit var countries: String
        private set

    @SerializedName("is_default_selected")
    var isDefaultSelected = false
        private set

    /**
     * Stays true when the JSON omits this key.
     */
    @SerializedName("is_premium")
    var isPremium = true
        private set

    var isSelected = false
}
