/*
 * Holds a bag's contents as three Gson-mapped lists of ProductInBagModel, keyed free_gift,
 * entrance_effect and frame_icon.
 */
package com.pririlin.moco360.bag.model

import com.google.gson.annotations.SerializedName

class BagModel {
    @SerializedName("free_gift")
    var freeGiftList = ArrayList<ProductInBagModel>()

    @SerializedName("entrance_effect")
    var entranceEffectList = ArrayList<ProductInBagModel>()

    @SerializedName("frame_icon")
    var profileFrameList = ArrayList<ProductInBagModel>()
}
