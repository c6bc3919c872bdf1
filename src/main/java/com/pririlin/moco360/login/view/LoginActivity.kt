/*
 * Runs the login screen: a looping background video, Facebook and Google sign-in buttons, and a
 * hidden test login behind a long press. A social sign-in result reaches mUserAccountObserver,
 * which asks the view model for API tokens. loginObserver stores the tokens and requests the
 * user's profile. getMyUserModelObserver then opens the main screen for active users or the
 * welcome screen for new ones. onCreate fetches settings, and their observer plays the login video
 * or downloads it first, with downloadedVideoObserver starting playback; onStart sets up the
 * player and onStop stops it.
 */
package com.pririlin.moco360.login.view

import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Observer

import com.pririlin.moco360.R
import com.pririlin.moco360.analytic.UserAnalytic
import com.pririlin.moco360.base.model.AnimationUtils
import com.pririlin.moco360.base.model.Error
import com.pririlin.moco360.base.model.FileUtils
import com.pririlin.moco360.base.model.ImageUtils
import com.pririlin.moco360.base.model.Logger
import com.pririlin.moco360.base.model.RemoteConfig
import com.pririlin.moco360.base.model.ResponseModel
import com.pririlin.moco360.base.model.SettingModel
import com.pririlin.moco360.base.model.StringUtils
import com.pririlin.moco360.base.model.UIData
import com.pririlin.moco360.base.model.UserModel
import com.pririlin.moco360.base.model.WrapperResponseModel
import com.pririlin.moco360.base.view.BaseActivity
import com.pririlin.moco360.base.view.BaseViewModelActivity
import com.pririlin.moco360.base.view.Moco360Application
import com.pririlin.moco360.login.model.ApiTokenModel
import com.pririlin.moco360.login.viewmodel.LoginViewModel
import com.pririlin.socialmedia.SocialMediaLoginManager
import com.pririlin.socialmedia.model.LoginType
import com.pririlin.socialmedia.model.UserAccount

import java.io.File

class LoginActivity : BaseViewModelActivity<LoginViewModel>(LoginViewModel::class.java) {

    /**
     * Set only when the test-login dialog is opened, so the profile observer can close it after a
     * successful login; it stays null for social logins.
     */
    private var mLoginForTestingDialog: LoginForTestingDialog? = null

    companion object {
        /**
         * Extra key for a boolean; when it is true, onCreate schedules cleanup of the logged-out
         * session's instances.
         */
        const val INTENT_IS_FROM_LOGOUT = "INTENT_IS_FROM_LOGOUT"
    }

    //region Lifecycle methods
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getIntentData()
        initViewModel()
        initView()

        // The login type is reset to NONE each time the screen is created and is set again only
        // after a token response that carries a UserAccount with a login type.
        mViewModel.appSharedPref.loginType = LoginType.NONE.toString()
        // The reply arrives in getSettingObserver, which saves the settings and may start a video
        // download.
        mViewModel.getSetting()
    }

    override fun getScreenName(): String? {
        return null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        //Always call
        SocialMediaLoginManager.instance.onActivityResult(requestCode, resultCode, data)
        // The social login manager handles the result first; it then reports through the observers
        // passed to signInFacebook or signInGoogle.
        super.onActivityResult(requestCode, resultCode, data)
    }
    //endregion

    //region Init methods
    private fun getIntentData() {
        val intent = this.intent
        // The extra must exist and be true; a missing extra falls back to false and schedules
        // nothing.
        if (intent != null && intent.hasExtra(INTENT_IS_FROM_LOGOUT) && intent.getBooleanExtra(INTENT_IS_FROM_LOGOUT, false)) {
            // Handler() binds to the calling thread's looper, which is the main thread here, so
            // the cleanup runs there 3000 ms later.
            Handler().postDelayed({
                Moco360Application.app.destroyInstancesAfterLogoutIfNeeded()
            }, 3000L)
        }
    }

    private fun initViewModel() {
        //Error observer
        mViewModel.errorObserver.observe(this, object : Observer<Throwable> {
            override fun onChanged(error: Throwable?) {
                // Any error hides the progress bar, but only the app's own Error type also shows
                // the failure message on the root layout.
                dismissProgressBar()

                if (error is Error) {
                    onResponseError(findViewById<CoordinatorLayout>(R.id.clRoot), R.string.msg_getting_data_from_server_failed, error)
                }
            }
        })

        //Login observer
        mViewModel.loginObserver.observe(this, object : Observer<UIData<ApiTokenModel>> {
            override fun onChanged(apiTokenModel: UIData<ApiTokenModel>) {
                val token = apiTokenModel.data.apiToken
                val refreshToken = apiTokenModel.data.refreshToken
                val chatToken = apiTokenModel.data.extension.chatToken
                // The account that started the login is carried in expectedData, so its login type
                // can be saved and passed to the profile request.
                val userAccount = apiTokenModel.expectedData as? UserAccount

                // All three tokens must be non-empty. If any is missing, nothing is stored and the
                // progress bar is simply hidden, with no message.
                if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(refreshToken) && !TextUtils.isEmpty(chatToken)) {
                    mViewModel.appSharedPref.apiToken = token
                    mViewModel.appSharedPref.refreshToken = refreshToken
                    mViewModel.appSharedPref.chatToken = chatToken
                    userAccount?.loginType?.let { mViewModel.appSharedPref.loginType = it.toString() }

                    // The account travels with the request and comes back as expectedData in
                    // getMyUserModelObserver.
                    mViewModel.getMyUserInfo(userAccount)
                } else {
                    dismissProgressBar()
                }
            }
        })

        //Get my user info observer
        mViewModel.getMyUserModelObserver.observe(this, object : Observer<WrapperResponseModel<ResponseModel<UserModel>>> {
            override fun onChanged(myUserInfo: WrapperResponseModel<ResponseModel<UserModel>>?) {
                val userModel = myUserInfo?.model?.data
                val userAccount = myUserInfo?.expectedData as? UserAccount

                // A missing user model counts as a failure and shows the wrapper's error. The
                // progress bar is dismissed in every branch below.
                if (userModel != null) {
                    //Set user info for analytic
                    UserAnalytic.identify(userModel.id.toString())
                    // The Facebook ID is sent only for Facebook logins that have a non-null
                    // account id.
                    if (userAccount?.loginType == LoginType.FACEBOOK) {
                        userAccount.id?.let { UserAnalytic.updateProfile("FBID", it) }
                    }
                    userModel.email?.let { UserAnalytic.updateProfile("Email", it) }
                    UserAnalytic.freeFemaleSectionEnabled(RemoteConfig.isFreeFemaleSectionEnabled)

                    // Only active users get the chat SDK update and a 200 ms delay before
                    // navigation; inactive users go to the welcome screen at once. Both branches
                    // save the user model first.
                    if (userModel.isActive) { //User is active -> go to main screen
                        Logger.e(TAG, "User already activated -> go to main screen")

                        mViewModel.appSharedPref.setUserModel(userModel)
                        mViewModel.updateChatSDKUser()
                        goToMainScreen(200L)
                        // This closes the test-login dialog if it opened this login; otherwise the
                        // field is null and nothing happens.
                        mLoginForTestingDialog?.dismiss()
                        dismissProgressBar()
                    } else { //New user -> go to welcome screen
                        Logger.e(TAG, "User isn't activated -> go to welcome screen")

                        dismissProgressBar()
                        mViewModel.appSharedPref.setUserModel(userModel)
                        goToWelcomeScreen(0L)
                        mLoginForTestingDialog?.dismiss()
                    }
                } else {
                    dismissProgressBar()
                    onResponseError(findViewById<CoordinatorLayout>(R.id.clRoot), R.string.msg_getting_data_from_server_failed, myUserInfo?.error)
                }
            }
        })

        //Get setting model observer
        mViewModel.getSettingObserver.observe(this, object : Observer<WrapperResponseModel<ResponseModel<SettingModel>>> {
            override fun onChanged(settingModel: WrapperResponseModel<ResponseModel<SettingModel>>?) {
                // A null setting payload is ignored silently, which leaves the static background
                // image showing.
                val settings = settingModel?.model?.data
                if (settings != null) {
                    mViewModel.appSharedPref.updateSetting(settings)

                    // Download is allowed here, unlike in onStart, so a missing file gets fetched.
                    loadLoginVideo(settings.loginVideoUrl)
                }
            }
        })

        //Downloaded video observer
        mViewModel.downloadedVideoObserver.observe(this, object : Observer<WrapperResponseModel<ResponseModel<String>>> {
            override fun onChanged(downloadedVideoPath: WrapperResponseModel<ResponseModel<String>>?) {
                // Playback starts only when the download reports success, using the path the
                // download returned.
                if (downloadedVideoPath?.model?.isSuccess == true) {
                    startVideo(File(downloadedVideoPath?.model?.data ?: ""))
                }
            }
        })
    }

    private fun initView() {
        //Background image
        ImageUtils.loadImage(findViewById<ImageView>(R.id.ivBackground), R.drawable.ic_login_bg)

        //Term text
        val tvTerm = findViewById<TextView>(R.id.tvTerm)
        val termText = getString(R.string.lb_term)
        // The term string is rendered as HTML so that its markup shows formatted in the text view.
        StringUtils.applyHtmlToTextView(tvTerm, termText)

        //Facebook button
        findViewById<Button>(R.id.btnLoginFacebook).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Both buttons share the same three observers, so either provider's result goes
                // through the same token request.
                SocialMediaLoginManager.instance.signInFacebook(this@LoginActivity, mIsCancelObserver, mExceptionObserver, mUserAccountObserver)
            }
        })

        //Google button
        findViewById<Button>(R.id.btnLoginGoogle).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                SocialMediaLoginManager.instance.signInGoogle(this@LoginActivity, mIsCancelObserver, mExceptionObserver, mUserAccountObserver)
            }
        })

        //More options button
        findViewById<Button>(R.id.btnMoreOptions).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                //Hide more options button
                AnimationUtils.doAlphaAnimation(findViewById<Button>(R.id.btnMoreOptions), 1f, 0f, 350, View.GONE)

                //Show other login options
                AnimationUtils.doAlphaAnimation(findViewById<LinearLayout>(R.id.lnOthersLoginOption), 0f, 1f, 350, View.VISIBLE)
            }
        })

        //A long press on more options opens the login for testing: a user id on a chosen server
        findViewById<Button>(R.id.btnMoreOptions).setOnLongClickListener {
            // A new dialog is built on every long press and replaces the stored reference.
            mLoginForTestingDialog = LoginForTestingDialog(this, object : LoginForTestingDialog.OnLoginClickListener {
                override fun onLoginClick(userId: Long, url: String) {
                    showProgressBar()
                    mViewModel.loginForTesting(this@LoginActivity, userId, url)
                }
            })
            mLoginForTestingDialog?.show()
            // Returning true consumes the long press, so the click listener does not also run and
            // reveal the other options.
            true
        }
    }
    //endregion

    //region Listener
    private val mIsCancelObserver = object : Observer<Boolean?> {
        override fun onChanged(cancel: Boolean?) {
            // A cancel is only logged. No progress bar is shown before sign-in finishes, so there
            // is nothing to dismiss.
            if (cancel == true) {
                Logger.d(TAG, "Login cancel")
            }
        }
    }

    private val mExceptionObserver = object : Observer<Exception?> {
        override fun onChanged(exception: Exception?) {
            if (exception != null) {
                Logger.d(TAG, "Login error: " + exception.message)
            }
        }
    }

    private val mUserAccountObserver = object : Observer<UserAccount?> {
        override fun onChanged(userAccount: UserAccount?) {
            // A null account is ignored; the progress bar appears only once a real account starts
            // the token request.
            if (userAccount != null) {
                //Get Api tokens
                showProgressBar()
                mViewModel.loginSocial(this@LoginActivity, userAccount)
            }
        }
    }
    //endregion

    //region Video
    override fun onStart() {
        super.onStart()
        // The listeners are attached again on every start because onStop stopped playback.
        initPlayer()

        // The URL comes from the settings cached by an earlier response. With none cached it is
        // empty, and loading is left to the setting observer.
        val loginVideoUrl = mViewModel.appSharedPref.setting.settingModel?.loginVideoUrl ?: ""
        // download is false so that starting the screen only plays a cached file and never begins
        // a second download next to the one from onCreate.
        loadLoginVideo(loginVideoUrl, false)
    }

    override fun onStop() {
        super.onStop()
        releasePlayer()
    }

    /**
     * The file name taken from the URL becomes the cache key. For example, if parseFileName
     * returns intro.mp4, the video is looked for at directory/intro.mp4. A URL with no parsable
     * name does nothing.
     */
    private fun loadLoginVideo(url: String?, download: Boolean = true) {
        val fileName = FileUtils.parseFileName(url)
        if (fileName != null) {
            val directory = FileUtils.getPulseResourcePath(this)
            val filePath = "$directory/$fileName"

            // The cached file plays if the resource directory exists and contains it; otherwise it
            // is downloaded, but only when download is true.
            if (directory != null && FileUtils.isExist(filePath)) {
                startVideo(File(filePath))
            } else if (download) {
                mViewModel.downloadVideo(url!!, filePath)
            }
        }
    }

    private fun initPlayer() {
        findViewById<CenterCropVideoView>(R.id.vvLoginVideo)?.let { videoView ->
            videoView.setOnErrorListener(object : MediaPlayer.OnErrorListener {
                override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
                    Logger.d("Login -> setOnErrorListener: what: $what, extra: $extra")

                    // On a playback error the background image is shown again. Returning true
                    // marks the error as handled, so VideoView shows no error dialog of its own.
                    findViewById<ImageView>(R.id.ivBackground)?.visibility = View.VISIBLE
                    return true
                }
            })

            videoView.setOnInfoListener(object : MediaPlayer.OnInfoListener {
                override fun onInfo(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
                    Logger.d("Login -> setOnInfoListener: what: $what, extra: $extra")

                    // The background image stays visible until the first video frame renders,
                    // which avoids a blank view while the video loads.
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        findViewById<ImageView>(R.id.ivBackground)?.visibility = View.GONE
                    }
                    return true
                }
            })

            videoView.setOnPreparedListener { mediaPlayer ->
                mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING)
                mediaPlayer.isLooping = true
            }
        }
    }

    private fun releasePlayer() {
        // Playback stops in onStop; onStart plays the cached file again.
        findViewById<CenterCropVideoView>(R.id.vvLoginVideo)?.stopPlayback()
    }

    private fun startVideo(file: File) {
        // The view may be missing, and then this does nothing. start() is called right after the
        // path is set, without waiting for the prepared callback.
        findViewById<CenterCropVideoView>(R.id.vvLoginVideo)?.let { videoView ->
            videoView.setVideoPath(file.absolutePath)
            videoView.start()
        }
    }
    //endregion
}
