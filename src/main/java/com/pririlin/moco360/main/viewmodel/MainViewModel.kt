/*
 * Requests a Twilio token through the inherited call helper and publishes the response on a lazily
 * created ActionLiveData; the RtcClient is fetched from RtcClientManager on first access.
 */
package com.pririlin.moco360.main.viewmodel

import com.pririlin.moco360.base.model.ActionLiveData
import com.pririlin.moco360.base.model.ResponseModel
import com.pririlin.moco360.base.view.Moco360Application
import com.pririlin.moco360.main.model.TwilioTokenModel
import com.pririlin.moco360.rtc.RtcClient
import com.pririlin.moco360.rtc.RtcClientManager
import com.pririlin.moco360.store.viewmodel.InAppProductViewModel

class MainViewModel : InAppProductViewModel() {

    val getTwilioTokenObserver by lazy { ActionLiveData<ResponseModel<TwilioTokenModel>>() }

    val rtcClient: RtcClient by lazy { RtcClientManager.getRtcClient() }

    init {
        Moco360Application.applicationComponent.inject(this)
    }

    /**
     * Every invocation starts a new token request; the result arrives through
     * getTwilioTokenObserver, not as a return value.
     */
    fun getTwilioToken(){
        call(userServices.getTwilioToken(), getTwilioTokenObserver)
    }
}
