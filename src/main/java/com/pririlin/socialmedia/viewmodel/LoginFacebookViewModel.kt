package com.pririlin.socialmedia.viewmodel

import android.app.Activity
import android.content.Intent
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.pririlin.socialmedia.model.LoginType
import com.pririlin.socialmedia.model.UserAccount

/**
 * Facebook Login: the access token and the Facebook user id become a FACEBOOK UserAccount.
 */
class LoginFacebookViewModel : LoginViewModel() {

    private val mCallbackManager: CallbackManager by lazy { CallbackManager.Factory.create() }

    override fun signIn(activity: Activity) {
        try {
            // The SDK normally starts itself with the app; it is started here if it has not.
            if (!FacebookSdk.isInitialized()) {
                @Suppress("DEPRECATION")
                FacebookSdk.sdkInitialize(activity.applicationContext)
            }
            val loginManager = LoginManager.getInstance()
            loginManager.registerCallback(mCallbackManager, object : FacebookCallback<LoginResult> {
                override fun onSuccess(result: LoginResult) {
                    val token = result.accessToken
                    userAccount.value = UserAccount(LoginType.FACEBOOK, token.token, token.userId)
                }

                override fun onCancel() {
                    isCancel.value = true
                }

                override fun onError(error: FacebookException) {
                    exception.value = error
                }
            })
            loginManager.logInWithReadPermissions(activity, listOf("public_profile", "email"))
        } catch (e: Exception) {
            exception.value = e
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        mCallbackManager.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Without a started SDK there is no Facebook session in this process to end.
     */
    override fun signOut() {
        if (FacebookSdk.isInitialized()) {
            LoginManager.getInstance().logOut()
        }
    }
}
