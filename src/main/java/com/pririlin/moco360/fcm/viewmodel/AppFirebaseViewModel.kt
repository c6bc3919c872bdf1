/*
 * Builds the token-update parameters and sends them through UserServices with Retrofit's
 * synchronous execute(). That blocks the calling thread, which is why UpdateFirebaseTokenTask
 * calls it from a coroutine.
 */
package com.pririlin.moco360.fcm.viewmodel

import android.content.Context
import android.text.TextUtils
import com.pririlin.moco360.base.model.BaseResponseModel
import com.pririlin.moco360.base.model.DeviceUtils
import com.pririlin.moco360.base.view.Moco360Application
import com.pririlin.moco360.base.viewmodel.BaseViewModel
import com.pririlin.moco360.service.UserServices
import retrofit2.Response
import java.io.IOException
import java.util.HashMap
import javax.inject.Inject

class AppFirebaseViewModel : BaseViewModel() {
    @Inject
    lateinit var userServices: UserServices

    init {
        // userServices is lateinit and is filled only here, so any use before this injection would
        // throw.
        Moco360Application.applicationComponent.inject(this)
    }

    @Throws(IOException::class)
    fun updateFirebaseToken(
        context: Context,
        token: String,
        advertisingId: String?
    ): Response<BaseResponseModel> {

        val params: HashMap<String, Any?> = HashMap()
        params["fcm_token"] = token
        params["device_id"] = DeviceUtils.getDeviceId(context)
        params["os"] = 1
        // advertising_id is left out when null or empty, so the !! below cannot fail.
        if (!TextUtils.isEmpty(advertisingId)) {
            params["advertising_id"] = advertisingId!!
        }

        return userServices.updateFirebaseToken(mapToRequestBody(params))
            .execute()
    }
}
