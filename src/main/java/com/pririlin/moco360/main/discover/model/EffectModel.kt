/*
 * Describes a downloadable effect, with its version, name, icon and download URLs read from JSON.
 * It also holds two flags that are not annotated for JSON, isDownloading and isSelected, and can
 * export an analytics bundle.
 */
package com.pririlin.moco360.main.discover.model

import android.os.Bundle
import com.google.gson.annotations.SerializedName
import com.pririlin.moco360.base.model.BaseModel

class EffectModel : BaseModel() {
    @SerializedName("version")
    var version = 0

    @SerializedName("name")
    var name = ""

    @SerializedName("icon_url")
    var iconUrl = ""

    @SerializedName("download_url")
    var downloadUrl = ""

    var isDownloading = false
    var isSelected = false


    /**
     * Builds a new Bundle holding the inherited id under "id" (as a Long), the name under "name"
     * and the version under "version". Each call returns a fresh bundle.
     */
    fun toAnalyticBundle(): Bundle {
        val bundle = Bundle()
        bundle.putLong("id", id)
        bundle.putString("name", name)
        bundle.putInt("version", version)

        return bundle
    }
}
