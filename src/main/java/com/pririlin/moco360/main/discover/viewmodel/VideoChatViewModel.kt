/*
 * Runs the video-chat partner search. searchFriendForVideoChat first asks the server to cancel any
 * earlier search, then chains the new search request and posts its result to
 * searchFriendForVideoChatObserver. cancelSearchFriendForVideoChat sends only the cancel request
 * and posts to its own observer. The single local search subscription is kept in
 * mSearchFriendDisposable. A new search, a cancel, or onCleared disposes it first, so an old
 * search result is not delivered afterwards.
 */
package com.pririlin.moco360.main.discover.viewmodel

import android.location.Location

import com.pririlin.moco360.base.model.ActionLiveData
import com.pririlin.moco360.base.model.BaseResponseModel
import com.pririlin.moco360.base.model.RemoteConfig
import com.pririlin.moco360.base.model.ResponseModel
import com.pririlin.moco360.base.view.Moco360Application
import com.pririlin.moco360.base.viewmodel.BaseViewModel
import com.pririlin.moco360.main.discover.model.SearchFriendModel

import io.reactivex.disposables.Disposable

class VideoChatViewModel : DirectVideoChatViewModel() {

    //region Search Friend For Video Chat
    val searchFriendForVideoChatObserver: ActionLiveData<ResponseModel<SearchFriendModel>> by lazy {
        ActionLiveData<ResponseModel<SearchFriendModel>>()
    }
    /**
     * Holds only the subscription made by searchFriendForVideoChat. Cancel requests sent through
     * call() are not kept here, so disposeSearchFriend does not stop them.
     */
    private var mSearchFriendDisposable: Disposable? = null
    val cancelSearchFriendForVideoChatObserver: ActionLiveData<BaseResponseModel> by lazy {
        ActionLiveData<BaseResponseModel>()
    }
    //endregion

    //region Init
    init {
        Moco360Application.applicationComponent.inject(this)
    }
    //endregion

    //region Life Cycle

    override fun onCleared() {
        super.onCleared()
        // Drops a pending search so its result is not posted after the ViewModel is gone.
        disposeSearchFriend()
    }

    //endregion

    //region Dispose
    private fun disposeSearchFriend() {
        // The field is reset to null only when the subscription was still live. An
        // already-disposed one stays in the field, and the next isDisposed check skips it.
        if (mSearchFriendDisposable != null && !mSearchFriendDisposable!!.isDisposed) {
            mSearchFriendDisposable!!.dispose()
            mSearchFriendDisposable = null
        }
    }
    //endregion

    //region Call APIs
    //region Search Friend For Video Chat
    fun cancelSearchFriendForVideoChat(
            videoChatId: Long?,
            participantId: Long?,
            roomSID: String?
    ) {
        // Disposing before sending the cancel means a late search response is ignored.
        disposeSearchFriend()
        // Only non-null identifiers are sent. For example, with videoChatId 5 and the others null,
        // the body holds only video_chat_id.
        val data = HashMap<String, Any>()
        if (null != videoChatId) {
            data["video_chat_id"] = videoChatId
        }
        if (null != participantId) {
            data["participant_user_id"] = participantId
        }
        if (null != roomSID) {
            data["room"] = roomSID
        }
        val observable = chatServices.cancelSearchFriendForVideoChat(mapToRequestBody(data))
        call(observable, cancelSearchFriendForVideoChatObserver)
    }

    fun searchFriendForVideoChat(
            gender: Int,
            regionId: Long?,
            location: Location?,
            deviceId: String,
            videoChatId: Long?,
            participantId: Long?,
            roomSID: String?
    ) {
        // Gender, device id and both remote-config values are always sent. Region and coordinates
        // are sent only when they are given.
        val data = HashMap<String, Any>()
        data["gender"] = gender
        if (null != regionId) {
            data["region_id"] = regionId
        }
        if (null != location) {
            data["lat"] = location.latitude
            data["lng"] = location.longitude
        }
        data["device_id"] = deviceId
        data["gender_success_rate"] = RemoteConfig.genderSuccessRate
        data["gain_free_female_call"] = RemoteConfig.isFreeFemaleSectionEnabled

        // Built with the same null rules as cancelSearchFriendForVideoChat, so the server clears
        // any earlier session before the new search.
        val cancelData = HashMap<String, Any>()
        if (null != videoChatId) {
            cancelData["video_chat_id"] = videoChatId
        }
        if (null != participantId) {
            cancelData["participant_user_id"] = participantId
        }

        if (null != roomSID) {
            cancelData["room"] = roomSID
        }
        // concatMap sends the search only after the cancel emits. If the cancel fails, the error
        // ends the chain and the search is never sent.
        val observable = chatServices.cancelSearchFriendForVideoChat(mapToRequestBody(cancelData)).concatMap {
            chatServices.searchFriendForVideoChat(mapToRequestBody(data))
        }
        // Disposing just before subscribing keeps at most one search subscription active.
        disposeSearchFriend()
        mSearchFriendDisposable = callAndReceiveDisposable(
                observable,
                searchFriendForVideoChatObserver
        )
    }
    //endregion
    //endregion


}
