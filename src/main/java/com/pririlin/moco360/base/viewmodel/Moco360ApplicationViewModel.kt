/*
 * Application-level view model that injects its own dependencies on creation. It sends the logout
 * request for the current device and session, and starts the chat last-online update, registering
 * that subscription through addDisposable.
 */
package com.pririlin.moco360.base.viewmodel

import android.content.Context

import com.pririlin.ad.AdManager
import com.pririlin.moco360.base.model.ActionLiveData
import com.pririlin.moco360.base.model.AppVerifyProduct
import com.pririlin.moco360.base.model.BaseResponseModel
import com.pririlin.moco360.base.model.DeviceUtils
import com.pririlin.moco360.base.view.Moco360Application
import com.pririlin.moco360.chat.model.ChatSDKUtil
import com.pririlin.moco360.di.module.NetworkModule
import com.pririlin.moco360.service.UserServices

import javax.inject.Inject

class Moco360ApplicationViewModel : BaseViewModel() {
    @Inject
    lateinit var adManager: AdManager

    @Inject
    lateinit var appVerifyProduct: AppVerifyProduct

    @Inject
    lateinit var userServices: UserServices

    val logOutObserver: ActionLiveData<BaseResponseModel> by lazy { ActionLiveData<BaseResponseModel>() }

    init {
        // Runs before any method can be called, so the lateinit fields above are already set when
        // logOut reads userServices.
        Moco360Application.applicationComponent.inject(this)
    }

    fun logOut(context: Context) {
        // The body carries only the device id, converted by mapToRequestBody.
        val data = hashMapOf<String, Any?>()
        data["device_id"] = DeviceUtils.getDeviceId(context)
        // The session's token goes with the request: the logout chain clears the stored one at once.
        call(userServices.logOut(NetworkModule.formatApiToken(appSharedPref.apiToken), mapToRequestBody(data)), logOutObserver)
    }

    fun updateLastOnline() {
        addDisposable(ChatSDKUtil.updateLastOnline())
    }
}
