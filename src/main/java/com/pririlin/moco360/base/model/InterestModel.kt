/*
 * Holds a Gson-mapped interest with a name and icon URLs for the normal and selected states; keys
 * missing from the JSON keep their empty-string defaults.
 */
package com.pririlin.moco360.base.model

import com.google.gson.annotations.SerializedName

class InterestModel : BaseModel() {
    @SerializedName ("name") val name: String = ""
    @SerializedName ("icon_url") val iconUrl: String = ""
    @SerializedName ("selected_icon_url") val selectedIconUrl: String = ""
}
