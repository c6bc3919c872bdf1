/*
 * Carries the chosen interest ids, which Gson serializes under the key "interests".
 */
package com.pririlin.moco360.interest.model

import com.google.gson.annotations.SerializedName

class UpdateInterestRequestModel(
        @SerializedName("interests")
        val interestIds: List<Long>)
