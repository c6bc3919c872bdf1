/*
 * Runs the video chat network calls (start, fetch, reject, hang up, update) and the effect and
 * popular-gift lookups. Each call hands its request to the inherited `call` along with its own
 * lazily built ActionLiveData, so a caller watches one observer per action. `makeVideoChat` and
 * `getVideoChat` also trigger `getSuggestion` before their request. `updateVideoChat` is the only
 * method that does extra work on the response: a completed call can trigger a daily-task request.
 */
package com.pririlin.moco360.main.discover.viewmodel

import com.pririlin.moco360.base.model.ActionLiveData
import com.pririlin.moco360.base.model.BaseResponseModel
import com.pririlin.moco360.base.model.DeviceUtils
import com.pririlin.moco360.base.model.RemoteConfig
import com.pririlin.moco360.base.model.ResponseModel
import com.pririlin.moco360.base.view.Moco360Application
import com.pririlin.moco360.base.viewmodel.BaseViewModel
import com.pririlin.moco360.main.discover.model.EffectModel
import com.pririlin.moco360.main.discover.model.GiftModel
import com.pririlin.moco360.main.discover.model.RoomState
import com.pririlin.moco360.main.discover.model.SearchFriendModel
import com.pririlin.moco360.rtc.RtcClient
import com.pririlin.moco360.rtc.RtcClientManager
import com.pririlin.moco360.store.viewmodel.InAppProductViewModel

import io.reactivex.Observable

open class DirectVideoChatViewModel : InAppProductViewModel() {

    /**
     * Injection runs at construction, so injected members are in place before any request method
     * below uses them.
     */
    init {
        Moco360Application.applicationComponent.inject(this)
    }

    /**
     * Each observer is created on first access, whether a screen subscribes first or a request
     * posts to it first.
     */
    val makeVideoChatObserver by lazy {
        ActionLiveData<ResponseModel<SearchFriendModel>>()
    }

    val getVideoChatObserver by lazy {
        ActionLiveData<ResponseModel<SearchFriendModel>>()
    }

    val rejectVideoChatObserver by lazy {
        ActionLiveData<BaseResponseModel>()
    }

    val hangUpVideoChatObserver by lazy {
        ActionLiveData<BaseResponseModel>()
    }

    val updateVideoChatObserver by lazy {
        ActionLiveData<BaseResponseModel>()
    }

    val getEffectObserver by lazy {
        ActionLiveData<ResponseModel<ArrayList<EffectModel>>>()
    }

    val getPopularGiftObserver by lazy {
        ActionLiveData<ResponseModel<ArrayList<GiftModel>>>()
    }

    /**
     * Fetched from RtcClientManager once, on first use, and then reused by this view model.
     */
    val rtcClient: RtcClient by lazy {
        RtcClientManager.getRtcClient()
    }

    /**
     * Sends the callee id and this device's id; the suggestion fetch is fired alongside and does
     * not wait for this request.
     */
    fun makeVideoChat(calledUserId: Long) {
        val paramsMap = HashMap<String, Any>()
        paramsMap["called_user_id"] = calledUserId
        paramsMap["device_id"] = DeviceUtils.getDeviceId(Moco360Application.app)
        getSuggestion()
        call(
            chatServices.makeVideoChat(
                BaseViewModel.mapToRequestBody(paramsMap)
            ), makeVideoChatObserver
        )
    }
    fun rejectVideoChat(videoChatId : Long) {
        call(chatServices.rejectVideoChat(videoChatId), rejectVideoChatObserver)
    }
    fun hangUpVideoChat(videoChatId : Long) {
        call(chatServices.hangUpVideoChat(videoChatId), hangUpVideoChatObserver)
    }

    fun getVideoChat(
        videoChatId: Long
    ) {
        getSuggestion()
        call(chatServices.getVideoChat(videoChatId), getVideoChatObserver)
    }


    /**
     * Only status and the free-female flag are always sent. Participant and room are added only
     * when non-null, and duration only for ENDED. For example, ENDED with duration 42 sends
     * "duration"=42, while COMPLETED with the same 42 omits it.
     */
    fun updateVideoChat(
        videoChatId: Long,
        participantId: Long?,
        state: RoomState,
        duration: Long,
        roomSID: String?
    ) {

        val paramsMap = HashMap<String, Any>()
        paramsMap["status"] = state.value
        participantId?.let {
            paramsMap["participant_user_id"] = it
        }

        if (state == RoomState.ENDED) {
            paramsMap["duration"] = duration
        }
        roomSID?.let {
            paramsMap["room"] = it
        }
        paramsMap["gain_free_female_call"] = RemoteConfig.isFreeFemaleSectionEnabled
        // The flatMap always emits the server result unchanged, so updateVideoChatObserver sees
        // the same response whatever side effect runs.
        val observable = chatServices.updateVideoChat(
            videoChatId, BaseViewModel.mapToRequestBody(paramsMap)
        ).flatMap { result ->
            // A completed call by a verified male refreshes the daily task when free female calls are on
            if (state == RoomState.COMPLETED) {
                val userModel = appSharedPref.userModel
                val isVerifiedMale = userModel?.isVerifiedMale == true
                if (RemoteConfig.isFreeFemaleSectionEnabled && isVerifiedMale && userModel != null) {
                    // A null country code skips the daily-task request entirely.
                    userModel.countryCode?.let {
                        getDailyTask(
                            it,
                            1500
                        )
                    }
                }
            }

            Observable.just(result)
        }
        call(observable, updateVideoChatObserver)
    }

    fun getEffect() {
        call(chatServices.getEffect(), getEffectObserver)
    }
    fun getPopularGift(participantId : Long){
        call(giftServices.getPopularGift(participantId),getPopularGiftObserver,participantId)
    }
}
