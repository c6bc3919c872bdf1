/*
 * Search match result read by Gson, with the user, tokens and shared interests.
 * getInterestAsString turns the shared interests into an HTML-tagged phrase for display. The
 * testing setters fill the lateinit fields without JSON, since reading them unset throws.
 */
package com.pririlin.moco360.main.discover.model

import com.google.gson.annotations.SerializedName
import com.pririlin.moco360.base.model.BaseModel
import com.pririlin.moco360.base.model.InterestModel
import com.pririlin.moco360.base.model.UserModel

class SearchFriendModel : BaseModel() {

    @SerializedName("access_token")
    lateinit var accessToken: String
        private set

    @SerializedName("user")
    lateinit var user: UserModel
        private set

    @SerializedName("unique_name")
    lateinit var uniqueName: String
        private set

    @SerializedName("sid")
    lateinit var sid: String
        private set

    @SerializedName("common_interests")
    var commonInterests: ArrayList<InterestModel>? = null
        private set

    @SerializedName("is_show_property_nodge")
    var isShowPropertyNodge = false

    var currentUserModel: UserModel? = null

    /**
     * A null or empty list gives an empty string, one interest gives its name without tags, and
     * two give "<b>A</b> and <b>B</b>".
     */
    fun getInterestAsString(): String {
        val commonInterests = commonInterests ?: arrayListOf()

        val size = commonInterests.size

        if (size == 0) {
            return ""
        }

        if (size == 1) {
            return commonInterests[0].name
        }

        if (size == 2) {
            return String.format(
                "<b>%s</b> and <b>%s</b>",
                commonInterests[0].name,
                commonInterests[1].name
            )
        }

        // For three or more, A, B, C becomes " <b>A</b>, <b>B</b>, and  <b>C</b>", with a leading
        // space and two spaces before the last tag.
        val result = StringBuilder()
        var index = 0
        for (interest in commonInterests) {
            if (index == size - 1) {
                result.append(" and ").append(" <b>" + interest.name + "</b>")
            } else {
                result.append(" <b>" + interest.name + "</b>,")
            }
            index++
        }
        return result.toString()
    }

    fun setAccessTokenForTesting(token: String) {
        this.accessToken = token
    }

    fun setUniqueNameForTesting(name: String) {
        this.uniqueName = name
    }
}
