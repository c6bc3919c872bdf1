/*
 * Holds one video chat history entry parsed from JSON and formats when the call ended. It prefers
 * the update time and falls back to the creation time.
 */
package com.pririlin.moco360.main.history.model

import android.text.TextUtils
import com.google.gson.annotations.SerializedName
import com.pririlin.moco360.base.model.BaseModel
import com.pririlin.moco360.base.model.StringUtils
import com.pririlin.moco360.base.model.UserModel

class VideoChatHistoryModel: BaseModel() {
    @SerializedName("user")
    lateinit var user: UserModel
        private set

    @SerializedName("user_id")
    var userId: Long = 0L
        private set

    fun getEndedCallTime(): String {
        val time = if (!TextUtils.isEmpty(updatedAt)) updatedAt else if (!TextUtils.isEmpty(createdAt)) createdAt else null
        // An empty string is returned whenever formatDate yields null.
        return StringUtils.formatDate(time, StringUtils.TimeFormat.VIDEO_CHAT_HISTORY_END_TIME_FORMAT) ?: ""
    }
}
