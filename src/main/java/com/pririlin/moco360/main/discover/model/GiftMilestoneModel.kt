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

    /** Coins this milestone takes: the price of its gift. */
    val coinAmount: Int get() = gift.priceInCoin

    /** Seconds the out-of-time panel offers for sending this milestone's gift: its duration. */
    val sessionTimerDisconnectTiming: Int get() = duration
}

/** The vertical call-time view's name for a gift milestone. */
typealias MilestoneModel = GiftMilestoneModel
