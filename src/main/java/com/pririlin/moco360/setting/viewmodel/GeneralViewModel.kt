/*
 * Adds one action to the video chat history view model: sending the user's notification-received
 * flag to the user update service. The response is delivered through a lazily created action live
 * data. Injection runs in init, before any method can use injected fields.
 */
package com.pririlin.moco360.setting.viewmodel

import com.pririlin.moco360.base.model.ActionLiveData
import com.pririlin.moco360.base.model.BaseResponseModel
import com.pririlin.moco360.base.view.Moco360Application
import com.pririlin.moco360.main.history.viewmodel.VideoChatHistoryViewModel

class GeneralViewModel : VideoChatHistoryViewModel() {
    val updateNotificationReceivedObserver by lazy { ActionLiveData<BaseResponseModel>() }

    init {
        Moco360Application.applicationComponent.inject(this)
    }

    fun updateNotificationReceived(isReceived: Boolean)
    {
        val map: HashMap<String, Any> = hashMapOf()
        map["is_notification_received"] = isReceived
        call(userServices.updateUser(mapToRequestBody(map)), updateNotificationReceivedObserver, isReceived)
    }
}
