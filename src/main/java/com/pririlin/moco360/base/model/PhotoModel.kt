/*
 * Gson-mapped photo record extending BaseModel; each property keeps its initial default when its
 * JSON key is absent.
 */
package com.pririlin.moco360.base.model

import com.google.gson.annotations.SerializedName

class PhotoModel : BaseModel() {
    @SerializedName("type")
    var type: Int = 0
    @SerializedName("user_id")
    var userId: Long = 0
    @SerializedName("document")
    var document: DocumentModel = DocumentModel()
    @SerializedName("display_order")
    var displayOrder: Int = 0
}
