/*
 * Gson model of a timed session: a coin package id plus milestones, each with an index, duration
 * and gift id.
 */
package com.pririlin.moco360.base.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class RCSessionTimerModel {
    @SerializedName("coin_package_id")
    var coinPackageId: Long = 0
    /**
     * Being lateinit, reading this before it is assigned, for example when the JSON has no
     * milestones key, throws UninitializedPropertyAccessException.
     */
    @SerializedName("milestones")
    lateinit var milestones: ArrayList<RCMilestoneModel>

    class RCMilestoneModel {
        @SerializedName("index")
        var index: Int = 0

        @SerializedName("duration")
        var duration: Int = 0

        @SerializedName("gift_id")
        var giftId: Long = 0
    }
}
