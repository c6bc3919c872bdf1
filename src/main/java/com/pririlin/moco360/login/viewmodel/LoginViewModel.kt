/*
 * Builds login requests for two grant types and sends them through the inherited userServices. It
 * also downloads a file to a given path and reports the outcome. Both public login methods fill a
 * parameter map and call the private login. That method posts the server response to loginObserver
 * only after the chat SDK login with the returned chatToken succeeds. Injection runs in init, so
 * httpRequestInterceptor is set before any method can use it. Download results go to
 * downloadedVideoObserver as the path paired with 1 for success or 0 for failure.
 */
package com.pririlin.moco360.login.viewmodel

import android.content.Context
import com.pririlin.moco360.base.model.ActionLiveData
import com.pririlin.moco360.base.model.DeviceUtils
import com.pririlin.moco360.base.model.Error
import com.pririlin.moco360.base.model.FileUtils
import com.pririlin.moco360.base.model.GrantType
import com.pririlin.moco360.base.model.HttpRequestInterceptor
import com.pririlin.moco360.base.model.Logger
import com.pririlin.moco360.base.model.ResponseModel
import com.pririlin.moco360.base.view.Moco360Application
import com.pririlin.moco360.base.viewmodel.UserActionViewModel
import com.pririlin.moco360.chat.model.ChatSDKUtil
import com.pririlin.socialmedia.model.UserAccount
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import javax.inject.Inject

class LoginViewModel : UserActionViewModel() {

    /**
     * Filled by the inject call in init. It is used only by loginForTesting, to redirect requests.
     */
    @Inject
    lateinit var httpRequestInterceptor: HttpRequestInterceptor

    /**
     * Created on first access, so observers and downloadVideo share one instance.
     */
    val downloadedVideoObserver: ActionLiveData<ResponseModel<String>> by lazy {
        ActionLiveData<ResponseModel<String>>()
    }

    init {
        Moco360Application.applicationComponent.inject(this)
    }

    fun loginSocial(context: Context, userAccount: UserAccount) {
        val deviceId = DeviceUtils.getDeviceId(context)
        val user = HashMap<String, Any?>()
        user["token"] = userAccount.token
        // The enum's string form is lowercased before it is sent as grant_type.
        user["grant_type"] = GrantType.SOCIAL_TOKEN.toString().toLowerCase()
        user["provider"] = userAccount.loginType.toString().toLowerCase()
        user["device_id"] = deviceId
        user["os"] = 1
        login(user, userAccount)
    }

    /**
     * Logs in as an existing user id on the server at url, which from now on answers every
     * request (the base-URL override).
     */
    fun loginForTesting(context: Context, userId: Long, url: String) {
        // The base URL is set before login builds the request, so this login already goes to url.
        // Nothing in this class restores the earlier URL.
        httpRequestInterceptor.setBaseUrl(url)
        val user = HashMap<String, Any?>()
        user["user_id"] = userId
        user["grant_type"] = GrantType.USER_ID.toString().toLowerCase()
        user["device_id"] = DeviceUtils.getDeviceId(context)
        user["os"] = 1
        // With no UserAccount, receiveData gets null as its last argument.
        login(user, null)
    }

    /**
     * receiveData runs the lambda with the server response as it. The extension's chatToken is
     * then used to sign in to chat.
     */
    private fun login(user: HashMap<String, Any?>, userAccount: UserAccount?) {
        receiveData(
            userServices.loginSocial(mapToRequestBody(user)),
            {
                val chatToken = it.data.extension.chatToken
                // The chat login's disposable is registered with the ViewModel through
                // addDisposable.
                addDisposable(ChatSDKUtil.loginOrSignUp(chatToken, { success, e ->
                    if (success)
                        loginObserver.postValue(it)
                    else {
                        // A failed chat login with a null exception posts nothing, so neither
                        // loginObserver nor errorObserver fires.
                        e?.let {
                            // Chat failures are reported with code -1 and the exception message.
                            errorObserver.postValue(Error(-1, e.message))
                        }
                    }
                }))
            },
            null,
            userAccount
        )
    }

    /**
     * Every outcome sends exactly one action. Each failure outcome also deletes whatever is at
     * path.
     */
    fun downloadVideo(url: String, path: String) {
        FileUtils.createPulseResource(Moco360Application.app)
        userServices.downloadFile(url).enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Logger.d("downloadVideo -> Download failure ${t.message}")
                FileUtils.deleteFile(path)
                downloadedVideoObserver.sendAction(ResponseModel(path, 0))
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                response.body()?.let {
                    try {
                        // A null result from writeResponseBody means the write failed. It is
                        // handled the same as the exception case below.
                        FileUtils.writeResponseBody(it, path)?.let {
                            Logger.d("downloadVideo -> Download login video file success")
                            downloadedVideoObserver.sendAction(ResponseModel(path, 1))
                        } ?: let {
                            Logger.d("downloadVideo -> Write file to disk failed")
                            FileUtils.deleteFile(path)
                            downloadedVideoObserver.sendAction(ResponseModel(path, 0))
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        FileUtils.deleteFile(path)
                        downloadedVideoObserver.sendAction(ResponseModel(path, 0))
                    }
                } ?: let {
                    downloadedVideoObserver.sendAction(ResponseModel(path, 0))
                    FileUtils.deleteFile(path)
                }
            }

        })
    }
}
