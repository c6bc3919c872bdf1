/*
 * Gives the UI a way to load video chat history and to delete one entry or all of it. Each request
 * method hands a chatServices call, the matching observer and any extra data to the inherited call
 * helper.
 */
package com.pririlin.moco360.main.history.viewmodel

import com.pririlin.moco360.base.model.ActionLiveData
import com.pririlin.moco360.base.model.BaseResponseModel
import com.pririlin.moco360.base.view.Moco360Application
import com.pririlin.moco360.base.viewmodel.UserActionViewModel
import com.pririlin.moco360.main.history.model.VideoChatHistoryResponseModel

/**
 * Each request method pairs one chatServices call with its own observer, so callers watch the
 * matching observer above for that request's result.
 */
open class VideoChatHistoryViewModel : UserActionViewModel() {
    val getVideoChatHistoryObserver by lazy { ActionLiveData<VideoChatHistoryResponseModel>() }
    val deleteAllVideoChatHistoryObserver by lazy { ActionLiveData<BaseResponseModel>() }
    val deleteVideoChatHistoryObserver by lazy { ActionLiveData<BaseResponseModel>() }

    init {
        // Runs during construction, so it completes before any request method can be called on
        // this instance.
        Moco360Application.applicationComponent.inject(this)
    }

    /**
     * With no arguments it asks for the first 25 entries in "desc" order from cursor 0. The cursor
     * also goes to call as extra data, beside the observer.
     */
    fun getVideoChatHistory(
        cursor: Long = 0L,
        limit: Int = 25,
        order: String = "desc"
    ) {
        call(
            chatServices.getVideoChatHistory(cursor, limit, order),
            getVideoChatHistoryObserver,
            cursor
        )
    }

    /**
     * Whatever the caller passes as expectedData, null by default, goes to call unchanged.
     */
    fun deleteVideoChatHistory(
        videoChatHistoryId: Long,
        expectedData: Any? = null
    ) {
        call(
            chatServices.deleteVideoChatHistory(videoChatHistoryId),
            deleteVideoChatHistoryObserver,
            expectedData
        )
    }

    /**
     * No extra data is passed here, unlike the other two request methods.
     */
    fun deleteAllVideoChatHistory() {
        call(
            chatServices.deleteAllVideoChatHistory(),
            deleteAllVideoChatHistoryObserver
        )
    }
}
