/*
 * Holds one chat message as Gson maps it from JSON, with its media and sender details.
 * ConversationModel uses the two helper methods to build a conversation's last-message time and
 * preview text.
 */
package com.pririlin.moco360.main.message.model

import android.text.TextUtils
import com.google.gson.annotations.SerializedName
import com.pririlin.moco360.base.model.BaseModel
import com.pririlin.moco360.base.model.StringUtils

class MessageModel : BaseModel() {
    @SerializedName("account_sid")
    var sid: String = ""

    @SerializedName("attributes")
    var attributes: Any? = null

    @SerializedName("body")
    var body: String = ""

    @SerializedName("date_created")
    var dateCreated: String = ""

    @SerializedName("date_updated")
    var dateUpdated: String? = null

    @SerializedName("from")
    var from: String = ""

    @SerializedName("to")
    var to: String = ""

    @SerializedName("index")
    var index: Int = 0

    @SerializedName("last_updated_by")
    var lastUpdatedBy: String? = null

    @SerializedName("service_sid")
    var serviceSid: String = ""

    @SerializedName("media")
    var media: MediaModel? = null

    @SerializedName("type")
    var type: String = ""

    @SerializedName("url")
    var url: String = ""

    @SerializedName("was_edited")
    var wasEdited: Boolean = false

    /**
     * Prefers dateUpdated, then dateCreated, and returns "" if both are empty. TextUtils.isEmpty
     * treats null as empty, so a null dateUpdated with a set dateCreated formats dateCreated. Both
     * fields are formatted with the same last-message pattern.
     */
    fun getFormattedTime() =
        if (!TextUtils.isEmpty(dateUpdated))
            StringUtils.formatDate(
                dateUpdated,
                StringUtils.TimeFormat.MESSAGE_LAST_MESSAGE_TIME_FORMAT
            )
        else if (!TextUtils.isEmpty(dateCreated))
            StringUtils.formatDate(
                dateCreated,
                StringUtils.TimeFormat.MESSAGE_LAST_MESSAGE_TIME_FORMAT
            )
        else
            ""

    /**
     * Returns body as it is, without any formatting.
     */
    fun getMessage() = body
}
