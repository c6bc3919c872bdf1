package com.pririlin.moco360.main.discover.model

import com.google.gson.annotations.SerializedName
import com.pririlin.moco360.base.model.BaseModel

class GiftMilestoneModel : BaseModel(){
    /**
     * Reading gift before it has been set throws.
     */
    @SerializedName("gift")
    lateinit var gift: GiftModel

    @SerializedName("duration")
    var duration = 0
}
