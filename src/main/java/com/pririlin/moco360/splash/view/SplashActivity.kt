/*
 * Routes a launching user from the splash screen to the call, login, welcome or main screen.
 * onCreate clears a temp folder, records a Facebook App Link open and checks for an incoming-call
 * notification. On a normal launch, onResume starts the in-app update check, and any result other
 * than OK or cancel starts a remote config fetch. The fetch then loads the required data through
 * the view model, and two LiveData observers drive every step after that. A successful data load
 * fetches the user info when an API token exists. The user-info result logs into the chat SDK and
 * then picks a screen, and failures show a single retry dialog at a time.
 */
package com.pririlin.moco360.splash.view

import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatDialog
import bolts.AppLinks
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.pririlin.moco360.R
import com.pririlin.moco360.analytic.AppAnalytic
import com.pririlin.moco360.analytic.UserAnalytic
import com.pririlin.moco360.base.model.Environment
import com.pririlin.moco360.base.model.FileUtils
import com.pririlin.moco360.base.model.Logger
import com.pririlin.moco360.base.model.RemoteConfig
import com.pririlin.moco360.base.model.UserModel
import com.pririlin.moco360.base.view.BaseInAppUpdateActivity
import com.pririlin.moco360.base.view.ConfirmDialog
import com.pririlin.moco360.chat.model.ChatSDKUtil
import com.pririlin.moco360.fcm.model.AppFirebaseMessagingService
import com.pririlin.moco360.main.discover.view.IncomingVideoChatActivity
import com.pririlin.moco360.splash.viewmodel.SplashViewModel

class SplashActivity : BaseInAppUpdateActivity<SplashViewModel>(SplashViewModel::class.java) {

    /**
     * Only showLoadingDataError sets this, so a new failure cannot stack a second retry dialog on
     * one still showing; the session-expired dialog is not stored here.
     */
    private var mDialog: AppCompatDialog? = null
    /**
     * Set once in onCreate; when true, onInAppUpdateEnable returns false, so neither onResume nor
     * the retry dialog starts the update check.
     */
    private var mIsComeFromNotification = false
    /**
     * Counts user-info failures other than 401; at 0 the retry dialog is offered, at 1 or more the
     * user is sent to login.
     */
    var mNumberOfRetry = 0

    override fun getScreenName(): String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(com.pririlin.moco360.R.layout.activity_splash)

        // A NullPointerException here is only printed, so startup goes on.
        try {
            FirebaseCrashlytics.getInstance()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }

        FileUtils.deleteTempFolder(this)

        // Facebook App Links
        val targetUrl = AppLinks.getTargetUrl(intent)
        val scheme = intent?.data?.scheme
        val host = intent?.data?.host
        Logger.d("SplashActivity -> Schema: $scheme, Host: $host")
        // All three must match: a target URL from the intent, scheme "pulse" and host
        // "fb.applink".
        if (targetUrl != null && scheme == "pulse" && host == "fb.applink") {
            AppAnalytic.trackOpenFromFacebookAppLink()
        }

        // Observers are attached before the notification check, so they exist on every start,
        // including the early return below.
        initViewModel()

        mIsComeFromNotification = isComeFromNotification(intent?.extras)
        // On the call path, the default-profile update is skipped; the activity has either
        // finished or shown the session-expired dialog.
        if (mIsComeFromNotification) {
            return
        }

        UserAnalytic.updateDefaultProfile()
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, not only the first, as long as the launch did not come from a call
        // notification.
        if (onInAppUpdateEnable()) {
            handleInAppUpdate()
        }
    }

    override fun onInAppUpdateEnable(): Boolean {
        return !mIsComeFromNotification
    }

    override fun onInAppUpdateResult(resultCode: Int, data: Intent?) {
        Logger.d("SplashActivity -> onInAppUpdateResult -> resultCode: $resultCode, data: $data")

        // OK returns without loading anything and cancel closes the splash; any other code falls
        // through. This is the only place in this class that starts the config fetch, and so the
        // data load that follows it.
        when (resultCode) {
            RESULT_OK -> {
                return
            }
            RESULT_CANCELED -> {
                finish()
                return
            }
        }

        // Retry load:
        initFBRemoteConfig()
    }

    private fun initViewModel() {
        // The emitted value itself may be null; a null value or null data both take the error
        // branch below.
        mViewModel.getMyUserModelObserver.observe(this, androidx.lifecycle.Observer {
            val responseModel = it?.model

            val data = responseModel?.data
            if (data != null) {
                UserAnalytic.identify(data.id.toString())
                AppAnalytic.trackLastScreenBeforeCloseApp()
                UserAnalytic.freeFemaleSectionEnabled(RemoteConfig.isFreeFemaleSectionEnabled)

                val token = mViewModel.appSharedPref.chatToken
                // Without a chat token the chat login cannot run, so the user goes to login
                // instead of getting a session without chat.
                if (token.isEmpty()) {
                    goToLoginScreen()
                    return@Observer
                }

                // The result is handled on the UI thread before any navigation; a failed chat
                // login also falls back to login.
                ChatSDKUtil.loginOrSignUp(token) { isSuccess, _ ->
                    runOnUiThread {
                        if (!isSuccess) {
                            goToLoginScreen()
                            return@runOnUiThread
                        }

                        goToNextScreen(data)
                    }
                }
            } else {
                Log.e(TAG, "Data is null or there is an error -> go to login screen")

                // If response model is 401 -> refresh token is expired -> no need to retry call get user info again (when I open app after the refresh token is expired)
                if (it?.httpErrorCode == 401) {
                    Log.e(TAG, "The refresh token is expired -> don't retry anymore -> go to login screen")

                    goToLoginScreen()
                    return@Observer
                }

                try {
                    // Trace: the first failure finds 0 and shows the dialog whose retry calls
                    // goToNextScreen() to fetch again, and the counter becomes 1. A second failure
                    // finds 1 and goes to login.
                    if (mNumberOfRetry >= 1) {
                        goToLoginScreen(0L, false)
                    } else {
                        showLoadingDataError {
                            goToNextScreen()
                        }
                    }

                } finally {
                    // In finally, so the count rises even if the branch above throws.
                    mNumberOfRetry++
                }

            }
        })

        mViewModel.loadRequireDataResult.observe(this, androidx.lifecycle.Observer {
            val isSuccess = it!!
            // Success moves on to the token check and user fetch; failure offers a dialog whose
            // retry reloads the required data.
            if (isSuccess) {
                goToNextScreen()
            } else {
                showLoadingDataError {
                    loadRequireData()
                }
            }
        })

    }

    fun loadRequireData() {
        mViewModel.loadRequireData()
    }

    /**
     * Stores the user model and updates Firebase before branching on isActive. Only active users
     * get the chat SDK update and the main screen; the rest go to welcome.
     */
    fun goToNextScreen(userModel: UserModel) {
        mViewModel.appSharedPref.setUserModel(userModel)
        mViewModel.updateUserToFireBase()

        if (userModel.isActive) {
            Log.e(TAG, "User already activated -> go to main screen")
            mViewModel.updateChatSDKUser()
            goToMainScreen()
        } else {
            Log.e(TAG, "User isn't activated -> go to welcome screen")
            goToWelcomeScreen(0L, false)
        }
    }

    fun goToNextScreen() {
        // With an API token, the answer to getMyUserInfo arrives later in getMyUserModelObserver;
        // without one, the user goes straight to login.
        if (mViewModel.appSharedPref.hasApiToken()) {
            mViewModel.getMyUserInfo()
            Logger.d("Get my user info")
        } else {
            goToLoginScreen(0L, false)
        }
    }

    /**
     * Returns true only for an incoming video call (type 6 with an id). The splash finishes once it
     * opens the call screen; a user who is not logged in sees the session-expired dialog first.
     * Missing extras read as -1.
     */
    private fun isComeFromNotification(data: Bundle?): Boolean {
        // A null bundle yields false. The notification is cancelled for any type that carries an
        // id, not only calls.
        data?.let {
            val type = it.getInt("type", -1)
            val chatId = it.getLong("id", -1)
            val chatName = it.getString("user_display_name")
            val chatAvatar = it.getString("user_avatar")
            val notificationId = it.getInt("NOTIFICATION_ID", -1)

            if (notificationId != -1) {
                (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).cancel(notificationId)
            }

            // Incoming video call notification
            if (type == 6 && chatId != -1L) {
                // Shows the session-expired dialog as a side effect when it returns false.
                if (isUserLoggedIn()) {
                    val intent = AppFirebaseMessagingService.createInComingCallIntent(
                        this,
                        type,
                        notificationId,
                        chatId,
                        chatName,
                        chatAvatar
                    )
                    IncomingVideoChatActivity.startActivity(this, intent)
                    finish()
                }

                return true
            }
        }

        return false
    }

    private fun isUserLoggedIn(): Boolean {
        if (!mViewModel.appSharedPref.isUserLoggedIn) {
            Logger.d("The user does not log in yet")
            val dialog = ConfirmDialog(this)
            dialog.show()
            dialog.setMessage(R.string.lb_session_has_expired)
            // Closing here after opening login keeps the splash out of the back stack.
            dialog.setPositiveButton(View.OnClickListener {
                dialog.dismiss()
                goToLoginScreen(0L, false)
                finish()
            }, R.string.lb_ok)

            return false
        }

        return true
    }

    private fun goToMainScreen() {
        goToMainScreen(0L, false)
    }

    override fun onNextCheckingTimeInMillis(): Long {
        return 0
    }

    private fun initFBRemoteConfig() {
        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(if (Environment.isProduction()) 3600L else 5L)
            .build()

        val instance = FirebaseRemoteConfig.getInstance()
        instance.setConfigSettingsAsync(configSettings)

        // Required data loads on completion whether the fetch succeeded or failed, so a failed
        // fetch does not block startup.
        instance.fetchAndActivate()
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    val updated = task.result
                    // These lines log the values currently read through RemoteConfig after
                    // activation.
                    Logger.d("SplashActivity -> Config params updated: $updated")
                    Logger.d("SplashActivity -> isEffectEnable: ${RemoteConfig.isEffectEnable}")
                    Logger.d("SplashActivity -> getCoinPackageOnScreenIds: ${RemoteConfig.coinPackageOnScreenIds}")
                    Logger.d("SplashActivity -> getCoinPackageOnPopupIds: ${RemoteConfig.coinPackageOnPopupIds}")
                    Logger.d("SplashActivity -> getGenderFilterProductId: ${RemoteConfig.genderFilterProductId}")
                    Logger.d("SplashActivity -> getAddFriendProductId: ${RemoteConfig.addFriendProductId}")
                    Logger.d("SplashActivity -> getDiscoverSearchAdResetAtStep: ${RemoteConfig.discoverSearchAdResetAtStep}")
                    Logger.d("SplashActivity -> getDiscoverSearchAdShowAtStep: ${RemoteConfig.discoverSearchAdShowAtStep}")
                    Logger.d("SplashActivity -> isDiscoverSearchAdEnabled: ${RemoteConfig.isDiscoverSearchAdEnabled}")
                    Logger.d("SplashActivity -> getSubsAsLong: ${RemoteConfig.vipSubsAsLong}")
                    Logger.d("SplashActivity -> getPlatinumSubsAsLong: ${RemoteConfig.platinumSubsAsLong}")
                    Logger.d("SplashActivity -> getOfferSubsAsLong: ${RemoteConfig.vipSubsOfferAsLong}")
                    Logger.d("SplashActivity -> getPlatinumSubsOfferAsLong: ${RemoteConfig.platinumSubsOfferAsLong}")
                    Logger.d("SplashActivity -> getSwipeDelay: ${RemoteConfig.swipeDelay}")
                    Logger.d("SplashActivity -> getOutOfCoinSubsTypeAsInt: ${RemoteConfig.outOfCoinSubsTypeAsInt}")
                    Logger.d("SplashActivity -> getOutOfCoinOneTimeAsLong: ${RemoteConfig.outOfCoinOneTimeAsLong}")
                    Logger.d("SplashActivity -> getOutOfCoinGirlImageBaseUrl: ${RemoteConfig.outOfCoinGirlImageBaseUrl}")
                    Logger.d("SplashActivity -> getOutOfCoinTotalGirlImageAsInt: ${RemoteConfig.outOfCoinTotalGirlImageAsInt}")
                    Logger.d("SplashActivity -> getOutOfCoinDisplayGirlImageAsInt: ${RemoteConfig.outOfCoinDisplayGirlImageAsInt}")
                    Logger.d("SplashActivity -> getDiscoverChangeSettingGenderDelayAsLong: ${RemoteConfig.discoverChangeSettingGenderDelayAsLong}")
                    Logger.d("SplashActivity -> getDailyTaskMostPopularOneTimeAsLong: ${RemoteConfig.dailyTaskMostPopularOneTimeAsLong}")
                    Logger.d("SplashActivity -> getUserInteractionTimeoutAsLong: ${RemoteConfig.userInteractionTimeoutAsLong}")
                    Logger.d("SplashActivity -> isFreeFemaleSectionEnabled: ${RemoteConfig.isFreeFemaleSectionEnabled}")
                } else {
                    Logger.d("Application -> Fetch failed")
                }

                loadRequireData()
            }
    }

    fun showLoadingDataError(retry: () -> Unit) {
        // While a dialog is showing, a further failure is dropped together with its retry action.
        if (mDialog?.isShowing == true) {
            return
        }

        val dialog = ConfirmDialog(this)
        dialog.show()
        dialog.setMessage(R.string.msg_loading_needed_data_failed)
        dialog.setPositiveButton(View.OnClickListener {
            dialog.dismiss()

            // On a normal launch the button reruns the update check instead of the passed retry,
            // and its result leads back through onInAppUpdateResult to the fetch and load. The
            // retry lambda runs only after a launch from a call notification.
            if (onInAppUpdateEnable()) {
                handleInAppUpdate()
            } else {
                retry.invoke()
            }
        }, R.string.lb_retry)
        mDialog = dialog
    }

}
