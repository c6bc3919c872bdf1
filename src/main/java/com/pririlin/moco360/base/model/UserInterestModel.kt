/*
 * Gson-mapped wrapper holding one InterestModel under the JSON key "interest".
 */
package com.pririlin.moco360.base.model

import com.google.gson.annotations.SerializedName

class UserInterestModel : BaseModel() {
    @SerializedName("interest")
    var interest = InterestModel()
}
