/*
 * Gson-mapped document entry with a name and URL, both defaulting to empty strings.
 */
package com.pririlin.moco360.base.model

import com.google.gson.annotations.SerializedName

class DocumentModel : BaseModel() {
    @SerializedName("name")
    var name = ""

    @SerializedName("url")
    var url = ""
}
