/*
 * Wraps a conversation list response, mapping the "data" array to conversations, which stays empty
 * when the key is missing.
 */
package com.pririlin.moco360.main.message.model

import com.google.gson.annotations.SerializedName
import com.pririlin.moco360.base.model.BaseResponseModel

class ConversationResponseModel : BaseResponseModel() {
    @SerializedName("data")
    var conversations: ArrayList<ConversationModel> = ArrayList()
}
