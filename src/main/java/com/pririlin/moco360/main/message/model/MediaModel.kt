/*
 * Describes a message attachment as Gson maps it from its JSON keys. Each field keeps its empty or
 * zero default when its key is missing.
 */
package com.pririlin.moco360.main.message.model

import com.google.gson.annotations.SerializedName
import com.pririlin.moco360.base.model.BaseModel

class MediaModel : BaseModel() {
    @SerializedName("sid")
    var sid: String = ""
    @SerializedName("size")
    var size: Long = 0
    @SerializedName("content_type")
    var contentType: String = ""
    @SerializedName("filename")
    var fileName: String = ""
}
