/*
 * Carries one token string, mapped by Gson from the JSON field token.
 */
package com.pririlin.moco360.main.model

import com.google.gson.annotations.SerializedName
import com.pririlin.moco360.base.model.BaseModel

class TwilioTokenModel : BaseModel() {
    @SerializedName("token")
    lateinit var token: String
}
