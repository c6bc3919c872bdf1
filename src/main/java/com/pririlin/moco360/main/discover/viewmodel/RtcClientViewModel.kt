/*
 * Abstract base that joins the video chat requests with the RTC video and chat SDK action
 * contracts. Its companion picks the concrete subclass for the configured RTC client type. It
 * keeps the local and remote participant ids and a shared Gson for subclasses to use.
 */
package com.pririlin.moco360.main.discover.viewmodel

import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.google.gson.Gson
import com.pririlin.moco360.base.model.create
import com.pririlin.moco360.chat.model.ChatSDKActions
import com.pririlin.moco360.main.discover.model.SearchFriendModel
import com.pririlin.moco360.rtc.RtcClientManager
import com.pririlin.moco360.rtc.RtcClientType
import com.pririlin.moco360.rtc.RtcVideoChatActions

abstract class RtcClientViewModel : DirectVideoChatViewModel(),
    RtcVideoChatActions<SearchFriendModel, ViewGroup>, ChatSDKActions {

    companion object {
        /**
         * The `when` is an expression, so it must cover every RtcClientType. Adding a type means
         * adding a branch with its view model here.
         */
        fun getViewModel(fragment: Fragment): RtcClientViewModel {
            return when (RtcClientManager.getRtcClientType()) {
                RtcClientType.Twilio -> fragment.create(TwilioViewModel::class.java)
            }
        }
    }

    protected var mLocalUserUid: String? = null
    protected var mRemoteParticipantUid : String? = null
    val gson by lazy { Gson() }
}
