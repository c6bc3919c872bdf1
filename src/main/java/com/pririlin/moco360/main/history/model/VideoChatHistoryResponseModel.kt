/*
 * Wraps a list of video chat history entries and adds the server's last_cursor value.
 */
package com.pririlin.moco360.main.history.model

import com.google.gson.annotations.SerializedName
import com.pririlin.moco360.base.model.ResponseModel

class VideoChatHistoryResponseModel: ResponseModel<ArrayList<VideoChatHistoryModel>>() {
    @SerializedName("last_cursor")
    var lastCursor: Long = 0L
}
