/*
 * Sends an FCM registration token to the backend from a background coroutine, retrying every
 * DELAY_MILLIS until the user is logged in and the server reports success. The object from
 * getInstance keeps the one current job in mJob. sendTokenToServer replaces that job when given a
 * token, and stopJob cancels and clears it. Each new job first registers the token with CleverTap,
 * then enters the retry loop.
 */
package com.pririlin.moco360.fcm.model

import com.clevertap.android.sdk.CleverTapAPI
import com.pririlin.moco360.base.model.Logger
import com.pririlin.moco360.base.view.Moco360Application
import com.pririlin.moco360.fcm.viewmodel.AppFirebaseViewModel
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class UpdateFirebaseTokenTask {
    private var mJob: Job? = null

    fun sendTokenToServer(
        token: String?,
        advertisingId: String?,
        appFirebaseViewModel: AppFirebaseViewModel
    ) {
        Logger.d("New Firebase token: $token")

        // Only one send runs at a time: a new token cancels an active job so that the latest
        // token is sent; a null token leaves the active job running.
        mJob?.let {
            if (it.isActive) {
                if (token == null) {
                    Logger.d("Sent Firebase token to server is in-progress")
                    return
                }
                it.cancel()
            }
        }

        // A null token starts no job, so it only logs, whether or not a job is active.
        token?.let {
            mJob = GlobalScope.launch {
                Logger.d("Starting to send Firebase token to server: $it")

                //Init clevertaap register token
                CleverTapAPI.getDefaultInstance(Moco360Application.app)?.pushFcmRegistrationId(it, true)

                // The loop ends only on break after a success or on cancellation, which delay
                // observes by throwing CancellationException.
                while (isActive) {
                    if (appFirebaseViewModel.appSharedPref.isUserLoggedIn) {
                        //Only update token when already login
                        try {
                            val response = appFirebaseViewModel.updateFirebaseToken(appFirebaseViewModel.appSharedPref.context, it, advertisingId)
                            // Both the HTTP status and the body's isSuccess flag must pass; a null
                            // body counts as failure and is retried.
                            if (response.isSuccessful && response.body()?.isSuccess == true) {
                                Logger.d("Sent Firebase token to server")
                                break
                            } else {
                                Logger.d("Sent Firebase token to server failed. Send Firebase token late $DELAY_MILLIS ms")
                            }
                        } catch (e: Exception) {
                            // Errors such as IOException from the blocking call are logged and
                            // retried after the same delay, so a send never gives up on its own.
                            Logger.e("UpdateFirebaseTokenTask > error: ${e.message}")
                        }
                    } else {
                        Logger.d("The user does not login yet. Send Firebase token late $DELAY_MILLIS ms")
                    }

                    //Retry after 5000 ms
                    delay(DELAY_MILLIS)
                }
            }
        }
    }

    /**
     * Clearing mJob means a later null-token call finds no active job and returns without starting
     * anything.
     */
    fun stopJob() {
        mJob?.cancel()
        mJob = null
    }

    companion object {
        private const val DELAY_MILLIS = 5000L

        @Volatile
        private var INSTANCE: UpdateFirebaseTokenTask? = null

        fun getInstance(): UpdateFirebaseTokenTask {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: UpdateFirebaseTokenTask().also { INSTANCE = it }
            }
        }
    }
}
