/*
 * Hosts the main screen as a three-page view pager (main fragment, video chat, searching) and
 * coordinates the data, dialogs and ads around it. onCreate attaches LiveData observers first and
 * then queues delayed fetches on mRetryLoadingSettingHandler. Each observer stores its result in
 * appSharedPref or appShareData, and when the answer comes back empty it queues the same fetch
 * again. Popups share the single mDialog slot, whose setter can open the daily bonus whenever a
 * dialog is cleared. Moving to page 1 or asking for the next friend goes through
 * showAdOrSearchNextFriend, which consults mMainShowingAdPattern before it searches.
 */
package com.pririlin.moco360.main.view

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatDialog
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager

import com.android.billingclient.api.Purchase
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.google.firebase.iid.FirebaseInstanceId
import com.pririlin.moco360.R
import com.pririlin.moco360.analytic.AnalyticPayload
import com.pririlin.moco360.analytic.UserAnalytic
import com.pririlin.moco360.base.model.Gender
import com.pririlin.moco360.base.model.GenderVerificationStatus
import com.pririlin.moco360.base.model.InternetUtils
import com.pririlin.moco360.base.model.Logger
import com.pririlin.moco360.base.model.RemoteConfig
import com.pririlin.moco360.base.model.SettingModel
import com.pririlin.moco360.base.model.StringUtils
import com.pririlin.moco360.base.model.create
import com.pririlin.moco360.base.view.BaseFragment
import com.pririlin.moco360.base.view.ConfirmDialog
import com.pririlin.moco360.base.view.NonSwipeableViewPager
import com.pririlin.moco360.base.view.VideoChatBaseActivity
import com.pririlin.moco360.base.viewmodel.BaseViewModel
import com.pririlin.moco360.extention.toAnalyticPayload
import com.pririlin.moco360.fcm.model.UpdateFirebaseTokenTask
import com.pririlin.moco360.fcm.viewmodel.AppFirebaseViewModel
import com.pririlin.moco360.flutter.ProfileChannel
import com.pririlin.moco360.flutter.ProfileChannelImpl
import com.pririlin.moco360.main.discover.model.DailyTaskModel
import com.pririlin.moco360.main.discover.view.DiscoverFragment
import com.pririlin.moco360.main.discover.view.SearchingForFriendFragment
import com.pririlin.moco360.main.discover.view.VideoChatFragment
import com.pririlin.moco360.main.discover.viewmodel.VideoChatViewModel
import com.pririlin.moco360.main.friend.model.BaseFriendModel
import com.pririlin.moco360.main.friend.view.FriendFragment
import com.pririlin.moco360.main.history.view.VideoChatHistoryFragment
import com.pririlin.moco360.main.message.view.MessageFragment
import com.pririlin.moco360.main.model.MainShowingAdPattern
import com.pririlin.moco360.main.model.OfferProductModel
import com.pririlin.moco360.main.viewmodel.MainViewModel
import com.pririlin.moco360.rtc.RtcClient
import com.pririlin.moco360.store.model.InAppProductModel
import com.pririlin.moco360.store.model.OneTimeProductModel
import com.pririlin.moco360.store.model.SubscriptionProductModel
import com.pririlin.moco360.store.view.SpecialOfferDialog
import com.twilio.accessmanager.AccessManager

import io.flutter.embedding.android.FlutterActivity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.Calendar
import java.util.concurrent.TimeUnit

/**
 * Implements the listener interfaces of the hosted fragments so they can call back into the
 * activity. It also implements Twilio's AccessManager listeners and ProfileChannel, whose methods
 * it forwards to profileChannelImpl.
 */
class MainActivity : VideoChatBaseActivity<MainViewModel>(MainViewModel::class.java), FriendFragment.OnFragmentInteractionListener, MainFragment.OnFragmentInteractionListener,
    VideoChatFragment.OnFragmentInteractionListener, DiscoverFragment.OnFragmentInteractionListener, MessageFragment.OnFragmentInteractionListener,
    VideoChatHistoryFragment.OnFragmentInteractionListener, AccessManager.Listener, AccessManager.TokenUpdateListener, ProfileChannel {

    /**
     * Set in setupViewPager during onCreate; because it is lateinit, reading it before then
     * throws.
     */
    private lateinit var mAdapter: MainAdapter<BaseFragment>
    /**
     * The one popup slot. showOffer, buySpecialOffer, showSubscriptionDialog and
     * onShowDailyTaskDetail skip opening while the dialog held here is showing, and their dismiss
     * listeners write null back.
     */
    var mDialog: AppCompatDialog? = null
        set(value) {
            field = value
            // When the slot is cleared with the free-female feature on, the daily bonus reopens if
            // a free call is still available. onShowDailyTaskBonus marks the call unavailable
            // before it shows, so dismissing the bonus itself does not loop back here.
            if (RemoteConfig.isFreeFemaleSectionEnabled && value == null) {
                val dailyTask = mViewModel.appShareData.dailyTask
                if (dailyTask?.isDailyFreeCallAvailable == true) {
                    onShowDailyTaskBonus(dailyTask)
                }
            }
        }
    /**
     * Created on demand by initCompositeDisposable and disposed in onDestroy. It stays
     * uninitialised when initSubscriber adds no subscriber, which is why disposeSubscriber checks
     * isInitialized.
     */
    lateinit var mCompositeDisposable: CompositeDisposable

    private val profileChannelImpl = ProfileChannelImpl()
    /**
     * Held only while leaving the video chat in setPageSelected.
     */
    private val mLock = Object()
    /**
     * Posts the idle timer, the delayed ad step and the delayed analytics runnables; onDestroy
     * removes all of them.
     */
    private val mUtilHandler: Handler by lazy { Handler() }
    /**
     * Built once, on the pager's first request. It gets the notification type as an argument only
     * when getDataFromIntent has stored one, so that call must come before the pager first builds
     * page 0.
     */
    private val mMainFragment: MainFragment by lazy {
        val fragment = MainFragment()
        mNotificationData?.let {
            val bundle = Bundle()
            bundle.putString("NOTIFICATION_TYPE", it)
            fragment.arguments = bundle
        }
        return@lazy fragment
    }
    val mVideoChatFragment: VideoChatFragment by lazy { VideoChatFragment() }
    private val mSearchingForFriendFragment: SearchingForFriendFragment by lazy { SearchingForFriendFragment() }
    /**
     * Handed to the hosted fragments through getViewModel.
     */
    private val mVideoChatViewModel: VideoChatViewModel by lazy { create(VideoChatViewModel::class.java, this) }
    internal val mAppFirebaseViewModel: AppFirebaseViewModel by lazy { create(AppFirebaseViewModel::class.java, this) }
    /**
     * Idle delay for onUserInteraction, used as postDelayed milliseconds and computed once on
     * first use.
     */
    private val mUserInteractionTimeout: Long by lazy { createUserInteractionTimeout() }
    /**
     * Retry and scheduling queue for the startup fetches: the message code chooses which
     * view-model call runs. Product ids come from the saved setting and fall back to RemoteConfig
     * when no setting is saved or the setting gives none.
     */
    private val mRetryLoadingSettingHandler = Handler(Handler.Callback {
        when (it.what) {
            SETTING -> mViewModel.getSetting()
            REGION_LIST -> mViewModel.getRegional()
            GENDER_PRODUCT -> {
                val productId = mViewModel.appSharedPref.setting.settingModel?.getGenderFilterProductId() ?: RemoteConfig.genderFilterProductId
                // The code is passed along as the request phase, and genderProductObserver accepts
                // a result only when it comes back with this phase.
                mViewModel.getGenderProduct(productId, GENDER_PRODUCT)
            }
            ADD_FRIEND_PRODUCT -> {
                val productId = mViewModel.appSharedPref.setting.settingModel?.getAddFriendProductId() ?: RemoteConfig.addFriendProductId
                mViewModel.getAddFriendProduct(productId, ADD_FRIEND_PRODUCT)
            }
        }
        // Returning true marks each message as handled, so the Handler's own handleMessage is not
        // called.
        return@Callback true
    })

    /**
     * Notification type from the launching intent, forwarded to MainFragment under
     * NOTIFICATION_TYPE.
     */
    var mNotificationData: String? = null
    /**
     * Set in initAdPattern, which must run before getData because getData calls
     * updateShowingAdPattern on it.
     */
    lateinit var mMainShowingAdPattern: MainShowingAdPattern
    /**
     * Compared with ViewPager.SCROLL_STATE_IDLE in onUpdateViewPagerSwipeable.
     */
    var mCurrentPageScrollState: Int = 0
    private var mAccessManager: AccessManager? = null
    /**
     * While true, showAdOrSearchNextFriend returns at once without counting or searching.
     */
    var mIsAdShowing: Boolean = false

    /**
     * Holds the delayed message queued by refreshTwilioToken; onDestroy clears it.
     */
    private val mTwilioTokenHandler = Handler(Handler.Callback { true })

    /**
     * Registered in onCreate and unregistered in onDestroy, so this broadcast reloads the user
     * even while the activity is paused.
     */
    private val mGetUserReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            onGetUserModel()
        }
    }

    /**
     * Registered only between onResume and onPause. It loads the special offer once a broadcast
     * reports the billing client connected, and it ignores broadcasts after finishing has begun.
     */
    private val mBillingClientStateChangeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (this@MainActivity.isFinishing) {
                return
            }
            if (intent?.getBooleanExtra("INTENT_BILLING_CLIENT_CONNECTED", false) == true) {
                getSpecialOfferProduct()
            }
        }
    }

    companion object {

        const val SCREEN_DISCOVER = "SCREEN_DISCOVER"
        const val SCREEN_FRIEND_LIST = "SCREEN_FRIEND_LIST"
        const val SCREEN_DISCOVER_SEARCH = "SCREEN_DISCOVER_SEARCH"
        const val INTENT_SCREEN_NAME = "INTENT_SCREEN_NAME"
        /**
         * Starts this activity with the given flags and a screen name. When an existing instance
         * receives the intent, onNewIntent routes on that name.
         */
        fun startActivity(context: Context, activityFlags: Int, screenName: String) {
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra(INTENT_SCREEN_NAME, screenName)
            intent.addFlags(activityFlags)
            context.startActivity(intent)
        }

        /**
         * Message codes for mRetryLoadingSettingHandler; the two product codes also travel as the
         * request phase that is echoed back in expectedData.
         */
        private const val SETTING = 100
        private const val REGION_LIST = 101
        private const val GENDER_PRODUCT = 102
        private const val ADD_FRIEND_PRODUCT = 104

        /**
         * Number of pages built by setupViewPager: 0 is the main fragment, 1 the video chat and 2
         * the searching fragment.
         */
        private const val NUMBER_OF_PAGE = 3
        /**
         * Delays in milliseconds. The analytics runnables wait 3 s and 4 s, settings and regions
         * retry after 200 ms, and the two product fetches are staggered at 1 s and 1.3 s.
         */
        private const val DELAY_VERIFY_GENDER_PROPER_MILLIS = 3000L
        private const val DELAY_UPDATE_COUNTRY_CODE_MILLIS = 4000L
        private const val DELAY_LOADING_SETTING_MILLIS = 200L
        private const val DELAY_LOADING_REGION_MILLIS = 200L
        private const val DELAY_LOADING_GENDER_PRODUCT_MILLIS = 1000L
        private const val DELAY_LOADING_ADD_FRIEND_PRODUCT_MILLIS = 1300L
        const val MAIN_ACTIVITY_SCROLL_STATE_IDLE = "MAIN_ACTIVITY_SCROLL_STATE_IDLE"
        const val MAIN_ACTIVITY_SCROLL_STATE_DRAGGING = "MAIN_ACTIVITY_SCROLL_STATE_DRAGGING"
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        // Emptying the bundle before super.onCreate means super sees no saved state, so no saved
        // fragment state is restored and the pages come from the lazy fields.
        savedInstanceState?.clear()
        super.onCreate(savedInstanceState)
        // Hands the activity and view model to profileChannelImpl before anything can route to the
        // Flutter profile.
        onCreate(this, mViewModel)

        setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)

        // Order matters here. Observers are attached before getData queues its fetches,
        // getDataFromIntent runs before initView so page 0 can read the notification type, and
        // initAdPattern runs before getData, which updates the pattern.
        initViewModel()
        initIronSource()
        getDataFromIntent()
        initAdPattern()
        initView()

        getData()

        registerReceiver(mGetUserReceiver, IntentFilter(StringUtils.formatReceiverAction(this, "RECEIVER_GET_USER_INFO")))
        checkPlayServices()
        updateAnalytics()
        // Shows a closing dialog when the user is logged out or offline. Its result is ignored, so
        // the remaining startup steps still run.
        shouldStopActivity()
        updateFirebaseToken()
        checkNeedVerifyGender()
        initSubscriber()
        // Offers load here only if billing is already connected; otherwise the billing broadcast
        // triggers the load once connected, while the activity is resumed.
        if (mViewModel.appBillingClient.isConnectedToBillingService()) {
            getSpecialOfferProduct()
        }
    }

    override val rtcClient: RtcClient get() = mViewModel.rtcClient

    override fun getLayout(): Int = R.layout.activity_main

    override fun getScreenName(): String? = null

    override fun onResume() {
        super.onResume()
        // Paired with the unregister in onPause.
        registerReceiver(mBillingClientStateChangeReceiver, IntentFilter(StringUtils.formatReceiverAction(this, "RECEIVER_BILLING_CLIENT_STATE_CHANGE")))
        if (!isPermissionsGranted()) {
            checkPermissions()
        }

        // Refetches offers while either the VIP or the platinum subscription is still missing from
        // shared data.
        val shareData = mViewModel.appShareData
        if (shareData.vipSubs == null || shareData.platinumSubs == null) {
            getSpecialOfferProduct()
        }
    }

    override fun onPause() {
        super.onPause()
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, and the empty catch absorbs it.
            unregisterReceiver(mBillingClientStateChangeReceiver)
        } catch (ignore: Exception) {
        }
    }

    override fun onDestroy() {
        // Removing every pending message and callback keeps queued retries, token refreshes, idle
        // checks and analytics runnables from running after destruction.
        mTwilioTokenHandler.removeCallbacksAndMessages(null)
        mRetryLoadingSettingHandler.removeCallbacksAndMessages(null)
        mUtilHandler.removeCallbacksAndMessages(null)
        UpdateFirebaseTokenTask.getInstance().stopJob()
        try {
            unregisterReceiver(mGetUserReceiver)
        } catch (ignore: Exception) {
        }
        // Disposes the out-of-coin and challenge subscriptions if either one was created.
        disposeSubscriber()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Back never closes the screen directly: confirming finishes the activity, and cancelling
        // only dismisses the dialog.
        ConfirmDialog(this).let { dialog ->
            dialog.show()
            dialog.setMessage(getString(R.string.msg_close_video_chat))
            dialog.setNegativeButton(View.OnClickListener {
                dialog.dismiss()
            })
            dialog.setPositiveButton(View.OnClickListener {
                dialog.dismiss()
                finish()
            })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        onProfileActivityResult(requestCode, resultCode, data)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A null intent or an unknown screen name does nothing.
        when (intent?.getStringExtra(INTENT_SCREEN_NAME)) {
            SCREEN_DISCOVER -> {
                goToPage(0)
            }
            SCREEN_FRIEND_LIST -> {
                // Posted so the bottom navigation change runs on a later pass of the main loop,
                // after the current message finishes.
                findViewById<AHBottomNavigation>(R.id.bnvMainNavigation)?.post {
                    findViewById<AHBottomNavigation>(R.id.bnvMainNavigation)?.currentItem = MainFragment.FRIEND_LIST_ITEM_POSITION
                }
            }
            SCREEN_DISCOVER_SEARCH -> {
                goToPage(1)
            }
        }
    }

    override fun onUserInteraction() {
        Logger.d("MainActivity -> onUserInteraction")
        // Each touch cancels the pending idle runnable and restarts the countdown, so the runnable
        // fires only after mUserInteractionTimeout ms without input.
        mUtilHandler.removeCallbacks(mUserInteractionRunnable)
        mUtilHandler.postDelayed(mUserInteractionRunnable, mUserInteractionTimeout)
    }

    /**
     * Checked in onResume; once these are granted, onPermissionsGranted tells rtcClient that the
     * camera may be used.
     */
    override fun requirePermissions(): Array<String> = arrayOf(
        android.Manifest.permission.CAMERA,
        android.Manifest.permission.RECORD_AUDIO,
        android.Manifest.permission.MODIFY_AUDIO_SETTINGS,
        android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    override fun onPermissionsGranted() {
        mViewModel.rtcClient.notifyGotCameraPermissions()
    }

    override fun onBuyProduct(product: OneTimeProductModel, payload: AnalyticPayload?) {
        super.onBuyProduct(product, payload)
    }

    override fun onBuyProduct(product: SubscriptionProductModel, payload: AnalyticPayload?) {
        super.onBuyProduct(product, payload)
    }

    /**
     * Reloads the user so that getMyUserModelObserver refreshes premium state after a verified
     * purchase.
     */
    override fun onVerifyProductSuccessfullyReceiver(purchase: Purchase?, skuType: String?) {
        super.onVerifyProductSuccessfullyReceiver(purchase, skuType)
        onGetUserModel()
    }

    /**
     * 12:00 am next day
     */
    override fun onNextCheckingTimeInMillis(): Long {
        // Truncates the saved check time to midnight at the start of its own day.
        val checkAtTime = Calendar.getInstance()
        checkAtTime.timeInMillis = mViewModel.appSharedPref.lastTimeCheckAppUpdate
        checkAtTime[Calendar.HOUR_OF_DAY] = 0
        checkAtTime[Calendar.MINUTE] = 0
        checkAtTime[Calendar.SECOND] = 0
        checkAtTime[Calendar.MILLISECOND] = 0

        val currentTime = Calendar.getInstance()
        Logger.d("MainActivity -> InAppUpdate -> checkAtTime: ${checkAtTime.time}")
        Logger.d("MainActivity -> InAppUpdate -> currentTime: ${currentTime.time}")
        // When the current time has reached that midnight, the next midnight after now is saved,
        // but the earlier midnight is still returned. Example: saved 15:00 on day D, now 09:00 on
        // day D+2, so 00:00 of D+3 is stored and 00:00 of D is returned. A later call before 00:00
        // of D+3 returns 00:00 of D+3 without storing anything.
        if (!currentTime.time.before(checkAtTime.time)) {
            currentTime.add(Calendar.DAY_OF_MONTH, 1)
            currentTime[Calendar.HOUR_OF_DAY] = 0
            currentTime[Calendar.MINUTE] = 0
            currentTime[Calendar.SECOND] = 0
            currentTime[Calendar.MILLISECOND] = 0
            val time = currentTime.timeInMillis
            mViewModel.appSharedPref.lastTimeCheckAppUpdate = time
            Logger.d("MainActivity -> InAppUpdate -> Updated lastCheckTime in Date: ${currentTime.time} and in Millis: $time")
        }
        return checkAtTime.time.time
    }

    private fun initCompositeDisposable() {
        // Recreates the container after disposal, because a disposed CompositeDisposable
        // immediately disposes anything added to it.
        if (!::mCompositeDisposable.isInitialized || mCompositeDisposable.isDisposed) {
            mCompositeDisposable = CompositeDisposable()
            Logger.d("MainActivity -> create CompositeDisposable")
        }
    }

    /**
     * Because of delay and take(1), the offer appears at most once per subscription, 2 s after
     * both product streams have emitted.
     */
    private fun initOutOfCoinSubscriber() {
        // zip pairs one value from each observable. The combined list holds the subscription
        // product, then the one-time product, each only when present.
        mCompositeDisposable.add(Observable.zip(
            mViewModel.appShareData.outOfCoinSubsObservable,
            mViewModel.appShareData.outOfCoinOneTimeObservable,
            OutOfCoinProductsCombiner
        )
            .delay(2, TimeUnit.SECONDS)
            .take(1)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (!this@MainActivity.isFinishing) {
                    checkShowOutOfCoinOffer(it)
                } else {
                    Logger.d("MainActivity -> activity is finishing")
                }
            }, {
                Logger.e("MainActivity -> showRemoveAdOffer Error: $it")
            })
        )
    }

    private fun checkShowOutOfCoinOffer(products: ArrayList<InAppProductModel>) =
        OutOfCoinDialogConsumer(this).accept(products)

    private fun createUserInteractionTimeout() = UserInteractionTimeoutProvider()

    private fun initChallengeCompletedSubscriber() {
        // skip(1) drops the first emission, so only later completions animate. Counts of zero or
        // less are logged and ignored.
        mCompositeDisposable.add(mViewModel.appShareData.dailyTaskChallengeCompletedObservable
            .skip(1)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                Logger.d("MainActivity -> challenge completed -> numberOfFreeCall: $it ")
                if (!isFinishing && it > 0) {
                    showChallengeCompletedAnim(it)
                } else {
                    Logger.d("MainActivity -> activity is finishing OR numberOfFreeCall is less than or equal 0: $it")
                }
            }, Throwable::printStackTrace)
        )
    }

    private fun initSubscriber() {
        Logger.d("MainActivity -> initSubscribe")
        // The two subscribers are independent. Out-of-coin offers are for users without free
        // features, and challenge animations are for verified males while the free-female feature
        // is on. Each one creates the shared container first if needed.
        if (mViewModel.appSharedPref.userModel?.isUsedFeaturesFree != true) {
            Logger.d("MainActivity -> initSubscribe -> This user can not use features freely")
            initCompositeDisposable()
            initOutOfCoinSubscriber()
        }
        val isVerifiedMale = mViewModel.appSharedPref.userModel?.isVerifiedMale ?: false
        if (RemoteConfig.isFreeFemaleSectionEnabled && isVerifiedMale) {
            initCompositeDisposable()
            initChallengeCompletedSubscriber()
        }
    }

    private fun disposeSubscriber() {
        Logger.d("MainActivity -> disposeSubscribe")
        if (::mCompositeDisposable.isInitialized) {
            mCompositeDisposable.dispose()
            Logger.d("MainActivity -> dispose CompositeDisposable")
        }
    }

    private fun initViewModel() {
        // A non-empty token is saved and either pushed to the existing AccessManager or used to
        // create one.
        mViewModel.getTwilioTokenObserver.observe(this, Observer { model ->
            val token = model?.model?.data?.token
            if (!TextUtils.isEmpty(token)) {
                mViewModel.appSharedPref.twilioAccessToken = token!!
                mAccessManager?.updateToken(token) ?: run {
                    initTwilioAccessManager(token)
                }
            } else {
                // With no token, a refresh is queued 3 s later, but only when no manager exists or
                // its token has expired.
                if (mAccessManager == null || mAccessManager?.isTokenExpired == true) {
                    refreshTwilioToken(3000L)
                }

                model?.let { m ->
                    if (m.hasError()) {
                        onResponseError(
                            null,
                            R.string.msg_getting_data_from_server_failed, m.error
                        )
                    }
                }
            }
        })

        mViewModel.getSpecialOfferProductObserver.observe(this, Observer {
            // Only the first offer in a non-empty list is shown.
            it?.model?.data?.let { multipleOffer ->
                if (multipleOffer.isNotEmpty()) {
                    val offer = multipleOffer[0]
                    showOffer(offer)
                }
            }
        })

        mViewModel.getSettingObserver.observe(this, Observer {
            // Fresh settings update the ad pattern and queue both product fetches. A null payload
            // triggers a retry only when no setting is saved yet.
            it?.model?.data?.let { data ->
                mViewModel.appSharedPref.updateSetting(data)
                updateShowingAdPattern(data)
                sendMessageDelayed(GENDER_PRODUCT, DELAY_LOADING_GENDER_PRODUCT_MILLIS)
                sendMessageDelayed(ADD_FRIEND_PRODUCT, DELAY_LOADING_ADD_FRIEND_PRODUCT_MILLIS)
            } ?: run {
                if (mViewModel.appSharedPref.setting.settingModel == null) {
                    sendMessageDelayed(SETTING, DELAY_LOADING_SETTING_MILLIS)
                }
            }

            // Errors are reported whether or not data arrived.
            it?.takeIf { it.hasError() }?.let {
                onResponseError(
                    null,
                    R.string.msg_getting_data_from_server_failed, it.error
                )
            }
        })

        mViewModel.getMyUserModelObserver.observe(this, Observer {
            // Each user reload also refreshes the avatar and the premium state.
            dismissProgressBar()
            it?.model?.data?.let { userModel ->
                mViewModel.appSharedPref.setUserModel(userModel, true)
                updateAvatar(userModel.avatarUrl, userModel.extension)
                updatePremium(userModel)
            }

            it?.takeIf { it.hasError() }?.let {
                onResponseError(
                    null,
                    R.string.msg_getting_data_from_server_failed, it.error
                )
            }
        })

        mViewModel.regionalObserver.observe(this, Observer {
            dismissProgressBar()
            val data = it?.model?.data
            // A non-empty region list replaces the shared regions, and its default entry is saved
            // only if no region was chosen before. Otherwise the fetch retries every 200 ms while
            // no region is saved, and errors are shown only on that path.
            if (data != null && data.isNotEmpty()) {
                mViewModel.appShareData.regions = data
                if (mViewModel.appSharedPref.setting.settingRegional == null) {
                    val model = data.find { regional -> regional.isDefaultSelected }
                    model?.let { regional -> mViewModel.appSharedPref.updateSetting(regional) }
                }
            } else if (mViewModel.appSharedPref.setting.settingRegional == null) {
                sendMessageDelayed(REGION_LIST, DELAY_LOADING_REGION_MILLIS)

                it?.takeIf { it.hasError() }?.let {
                    onResponseError(
                        null,
                        R.string.msg_getting_data_from_server_failed, it.error
                    )
                }
            }
        })

        mViewModel.addFriendProductObserver.observe(this, Observer {
            val data = it?.model?.data
            // expectedData carries the code passed to getAddFriendProduct. Results with another
            // phase are ignored, and a null payload with this phase retries after 1.3 s.
            val phase = it?.expectedData as? Int

            data?.let {
                if (phase == ADD_FRIEND_PRODUCT) {
                    mViewModel.appShareData.addFriendInternalProduct = it
                }
            } ?: run {
                if (phase == ADD_FRIEND_PRODUCT) {
                    sendMessageDelayed(ADD_FRIEND_PRODUCT, DELAY_LOADING_ADD_FRIEND_PRODUCT_MILLIS)
                }
            }
        })

        mViewModel.genderProductObserver.observe(this, Observer {
            val data = it?.model?.data
            // Same phase check as the add-friend product. A null payload with GENDER_PRODUCT
            // retries after 1 s, for as long as data stays null.
            val phase = it?.expectedData as? Int

            data?.let {
                if (phase == GENDER_PRODUCT) {
                    mViewModel.appShareData.genderInternalProduct = it
                }
            } ?: run {
                if (phase == GENDER_PRODUCT) {
                    sendMessageDelayed(GENDER_PRODUCT, DELAY_LOADING_GENDER_PRODUCT_MILLIS)
                }
            }
        })

        mViewModel.updateVerifyGenderObserver.observe(this, Observer {
            if (it.model?.isSuccess == true) {
                // The status is applied locally only when the echoed expectedData is a
                // GenderVerificationStatus.
                val answer = it.expectedData
                if (answer is GenderVerificationStatus) {
                    mViewModel.appSharedPref.updateGenderVerificationLocally(answer)
                    Logger.d("MainActivity -> updateGenderVerificationLocally: $answer")
                }
            } else {
                it?.takeIf { it.hasError() }?.let {
                    onResponseError(
                        null,
                        R.string.msg_getting_data_from_server_failed, it.error
                    )
                }
            }
        })

        mViewModel.updateUserObserver.observe(this, Observer {
            if (it.model?.isSuccess == true) {
                val body = it.expectedData
                // The gender comes from the echoed request body. Only 0, 1 and 2 are saved, and
                // after saving, the user id is identified again for analytics.
                if (body is HashMap<*, *>) {
                    val gender = body["gender"] as? Int
                    if (gender == 0 || gender == 1 || gender == 2) {
                        mViewModel.appSharedPref.updateGenderLocally(gender)
                        Logger.d("MainActivity -> updateGenderLocally gender: $gender")
                        mViewModel.appSharedPref.userModel?.let {
                            UserAnalytic.identify(it.id.toString())
                        }
                    }
                }
            } else {
                it?.takeIf { it.hasError() }?.let {
                    onResponseError(
                        null,
                        R.string.msg_getting_data_from_server_failed, it.error
                    )
                }
            }
        })
    }

    private fun initIronSource() {
        // An empty id is passed when no user is saved.
        val userId = mViewModel.appSharedPref.userModel?.id?.toString() ?: ""
        mViewModel.adManager.initIronSource(this, userId)
    }

    private fun updateShowingAdPattern(data: SettingModel) {
        mMainShowingAdPattern.update(
            data.getDiscoverSearchAdShowAtStep(),
            data.getDiscoverSearchAdResetAtStep()
        )
    }

    private fun showOffer(offer: OfferProductModel?) {
        val userModel = mViewModel.appSharedPref.userModel
        // Nothing is shown for a null or hidden offer, or for users with free features. Type 0
        // opens a subscription dialog, type 1 a coin-package offer with validTo parsed to a
        // number, and any other type is ignored. An open dialog blocks both types.
        if (offer == null || !offer.shouldShow || userModel?.isUsedFeaturesFree == true) return
        var shouldShow = true
        if (mDialog?.isShowing == true) {
            shouldShow = false
        }
        // Exceptions thrown while opening are caught, so a failed offer leaves the screen
        // unchanged.
        try {
            when (offer.type) {
                0 -> {
                    val subscription = offer.subscription
                    if (subscription != null && shouldShow) {
                        showSubscriptionDialog(subscription, userModel?.id)
                    }
                }
                1 -> {
                    val oneTime = offer.coinPackage
                    if (oneTime != null && shouldShow) {
                        val validTo = StringUtils.toLong(offer.validTo)
                        buySpecialOffer(oneTime, validTo)
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    private fun buySpecialOffer(oneTime: OneTimeProductModel, validTo: Long) {
        if (this@MainActivity.isFinishing) {
            return
        }

        val userModel = mViewModel.appSharedPref.userModel
        val isVerifiedMale = userModel?.isVerifiedMale ?: false
        // Only verified males get the special offer, and never over an open dialog. A missing user
        // id goes into the analytics payload as 0.
        if (mDialog?.isShowing == true || !isVerifiedMale) {
            return
        }
        val userId = userModel?.id ?: 0L
        mDialog = SpecialOfferDialog(this@MainActivity, false, oneTime, validTo, { product ->
            val payload = product.toAnalyticPayload(
                userId, "Special Offer Popup"
            )
            onBuyProduct(product, payload)
        }, {
        })
        mDialog?.show()
        // Clearing the slot on dismiss goes through the mDialog setter, which may open the daily
        // bonus.
        mDialog?.setOnDismissListener {
            mDialog = null
        }
    }

    /**
     * Messages with the same code are not merged, so two calls queue two fetches.
     */
    private fun sendMessageDelayed(code: Int, delayMillis: Long = DELAY_LOADING_SETTING_MILLIS) {
        val msg: Message = Message()
        msg.what = code
        mRetryLoadingSettingHandler.sendMessageDelayed(msg, delayMillis)
    }

    private fun getDataFromIntent() {
        intent?.let {
            if (it.hasExtra("NOTIFICATION_TYPE")) {
                val notificationType = it.getStringExtra("NOTIFICATION_TYPE")
                mNotificationData = notificationType
            }
        }
    }

    private fun initAdPattern() {
        // The defaults 2 and 3 apply until a saved setting provides its own values; getData
        // replaces them at once when a setting is already saved.
        mMainShowingAdPattern = MainShowingAdPattern(
            mViewModel.appSharedPref.setting.settingModel?.getDiscoverSearchAdShowAtStep()
                ?: 2,
            mViewModel.appSharedPref.setting.settingModel?.getDiscoverSearchAdResetAtStep()
                ?: 3
        )
    }

    private fun shouldStopActivity(): Boolean {
        // Logged-out users are checked first. Each failing check shows a dialog whose OK button
        // finishes the activity, and returns true.
        if (!mViewModel.appSharedPref.isUserLoggedIn) {
            Logger.d("The user does not log in yet")
            val dialog = ConfirmDialog(this)
            dialog.show()
            dialog.setMessage(R.string.lb_session_has_expired)
            dialog.setPositiveButton(View.OnClickListener {
                dialog.dismiss()
                finish()
            }, R.string.lb_ok)

            return true
        }

        if (!InternetUtils.isConnected(this)) {
            val dialog = ConfirmDialog(this)
            dialog.show()
            dialog.setMessage(R.string.lb_cannot_connected_to_internet)
            dialog.setPositiveButton(View.OnClickListener {
                dialog.dismiss()
                finish()
            }, R.string.lb_ok)

            return true
        }
        return false
    }

    private fun updateFirebaseToken() {
        val instance = FirebaseInstanceId.getInstance()
        // Only a successful result with a token updates the saved Firebase token; a failure leaves
        // the old value.
        instance.instanceId.addOnCompleteListener {
            if (!it.isSuccessful) return@addOnCompleteListener
            val token = it.result?.token ?: return@addOnCompleteListener

            mViewModel.appSharedPref.firebaseToken = token
        }
    }

    private fun checkNeedVerifyGender() {
        val userModel = mViewModel.appSharedPref.userModel ?: return
        // Either a pending verification or a wish to join marks the user as needing gender
        // verification. With no saved user, the flag is left as it is.
        mViewModel.appShareData.needVerifyGender = userModel.isVerifiedPending || userModel.isWantedToJoin
    }

    private fun initView() {
        setupViewPager()
    }

    private fun setupViewPager() {
        // The factory returns the lazily built fragments, so each page reuses one instance. Any
        // position other than 0 or 1 maps to the searching fragment.
        mAdapter = MainAdapter<BaseFragment>(supportFragmentManager, NUMBER_OF_PAGE, {
            when (it) {
                0 -> mMainFragment
                1 -> mVideoChatFragment
                else -> mSearchingForFriendFragment
            }
        })
        mAdapter.isUsingCustomAdapter = true
        findViewById<NonSwipeableViewPager>(R.id.vpSwipe)?.adapter = mAdapter

        findViewById<NonSwipeableViewPager>(R.id.vpSwipe)?.addOnPageChangeListener(ViewPagerPageChangeListener(this))
    }

    fun setPageSelected(position: Int) {
        // Every page except 0 counts as being in a video chat.
        mViewModel.appSharedPref.isInVideoChat = position != 0
        when (position) {
            0 -> {
                UserAnalytic.endTimeInDiscover()
                // Going back to page 0 ends the chat under mLock and then shows the searching view
                // again.
                synchronized(mLock) {
                    mVideoChatFragment.leaveVideoChat()
                }
                mVideoChatFragment.setSearchingFriendVisibility(View.VISIBLE, 100)
            }
            1 -> {
                UserAnalytic.startTimeInDiscover()
                UserAnalytic.increaseSwipe()

                showAdOrSearchNextFriend()
            }
            else -> {
                // Page 2 only shows the searching view and moves back to page 1.
                mVideoChatFragment.setSearchingFriendVisibility(View.VISIBLE)
                goToPage(1)
            }
        }
    }

    private fun goToPage(page: Int) {
        // setCurrentItem is posted so the page change happens after the current main-thread work
        // finishes.
        findViewById<NonSwipeableViewPager>(R.id.vpSwipe)?.let {
            it.post {
                findViewById<NonSwipeableViewPager>(R.id.vpSwipe)?.setCurrentItem(page)
            }
        }
    }

    /**
     * Nothing happens on page 0 or while an earlier ad is still pending. Premium users skip
     * the pattern and search at once.
     */
    private fun showAdOrSearchNextFriend() {
        val pageIndex = onGetCurrentPageIndex()
        if (pageIndex == 0 || mIsAdShowing) {
            Logger.d("MainActivity -> showAdOrSearchNextFriend -> pageIndex: 0 or mIsAdShowing: $mIsAdShowing -> don't show Ads or search the next friend")
            return
        }
        val userModel = mViewModel.appSharedPref.userModel
        if (userModel?.isPremium == true) {
            searchNextFriend()
            return
        }

        val settingModel = mViewModel.appSharedPref.setting.settingModel
        if (settingModel?.shouldShowAd() == true) {
            var shouldShowAd = false
            try {
                // increaseCount, shouldShowAd and checkForResetting run in that order on every
                // counted step. The finally block makes checkForResetting run even if the ad setup
                // throws.
                mMainShowingAdPattern.increaseCount()
                shouldShowAd = mMainShowingAdPattern.shouldShowAd()
                if (shouldShowAd) {
                    // mIsAdShowing stays true until the ad closes or fails to load. Searches
                    // requested in that window return early, so only the search after the ad runs.
                    mIsAdShowing = true
                    mVideoChatFragment.disconnectChannel(true)
                    mVideoChatFragment.setSearchingFriendVisibility(View.VISIBLE, 100)

                    // The ad step itself runs 300 ms later, after the chat has been disconnected
                    // and the searching view shown.
                    mUtilHandler.postDelayed(ShowAdOrSearchNextFriendRunnable(this), 300)
                }
            } finally {
                mMainShowingAdPattern.checkForResetting()
            }
            // When an ad was scheduled, this call does not search.
            if (shouldShowAd) {
                return
            }
        }
        searchNextFriend()
    }

    fun searchNextFriend() {
        // Only a pager sitting on page 0 stops the search; a missing pager does not.
        findViewById<NonSwipeableViewPager>(R.id.vpSwipe)?.let {
            if (it.currentItem == 0) {
                return
            }
        }

        // The fragment calls run on the main thread whatever thread calls this, and the channel is
        // disconnected before the next search starts.
        runOnUiThread {
            Logger.d("MainActivity -> Start to search friend")
            mVideoChatFragment.disconnectChannel(false)
            mVideoChatFragment.searchNextFriend(false)
        }
    }

    private fun autoSwipeForSearchingNextFriend() {
        // On page 0, or with no pager, this only moves to page 1; on any other page it runs the
        // ad-or-search step directly.
        val position = findViewById<NonSwipeableViewPager>(R.id.vpSwipe)?.currentItem ?: 0
        if (position == 0) {
            goToPage(1)
        } else {
            showAdOrSearchNextFriend()
        }
    }

    private fun getSpecialOfferProduct() {
        mViewModel.getSpecialOffer()
    }

    private fun updateAnalytics() {
        setVerifiedGenderProperty()
        setCountryCodeProperty()
        UserAnalytic.trackLoginFirstTimeOfTheDay()
    }

    private fun setVerifiedGenderProperty() {
        val model = mViewModel.appSharedPref.userModel ?: return
        // Only a decided verification status, CORRECT or INCORRECT, is sent, and it is sent 3 s
        // later.
        if (model.genderVerificationStatus == GenderVerificationStatus.CORRECT.value
            || model.genderVerificationStatus == GenderVerificationStatus.INCORRECT.value
        ) {
            mUtilHandler.postDelayed({
                VerifiedGenderRunnable(model, this).run()
            }, DELAY_VERIFY_GENDER_PROPER_MILLIS)
        }
    }

    private fun setCountryCodeProperty() {
        val userModel = mViewModel.appSharedPref.userModel ?: return
        // Skipped when no user or country code is saved; otherwise the property is sent 4 s later.
        val countryCode = userModel.countryCode ?: return
        mUtilHandler.postDelayed({
            CountryCodePropertyRunnable(countryCode, this).run()
        }, DELAY_UPDATE_COUNTRY_CODE_MILLIS)
    }

    private fun getData() {
        val userModels = mViewModel.appSharedPref.userModel
        val isVerifiedMale = userModels?.isVerifiedMale ?: false
        // Daily tasks load only for verified males with a country code, and only while the
        // free-female feature is on.
        if (RemoteConfig.isFreeFemaleSectionEnabled && isVerifiedMale) {
            userModels?.let {
                it.countryCode?.let { countryCode ->
                    mViewModel.getDailyTask(countryCode)
                }
            }
        }

        val settingModel = mViewModel.appSharedPref.setting.settingModel
        // Without a saved setting, the product fetches wait until getSettingObserver receives one.
        // With a setting, its values are applied at once and both products are queued. Regions are
        // always requested.
        if (settingModel == null) {
            sendMessageDelayed(SETTING, DELAY_LOADING_SETTING_MILLIS)
        } else {
            updateShowingAdPattern(settingModel)
            sendMessageDelayed(GENDER_PRODUCT, DELAY_LOADING_GENDER_PRODUCT_MILLIS)
            sendMessageDelayed(ADD_FRIEND_PRODUCT, DELAY_LOADING_ADD_FRIEND_PRODUCT_MILLIS)
        }

        sendMessageDelayed(REGION_LIST, DELAY_LOADING_REGION_MILLIS)

        // Required data loads only while the gift categories are still empty.
        if (mViewModel.appShareData.giftCategories.isEmpty()
        ) {
            mViewModel.loadRequireData()
        }
    }

    private fun refreshTwilioToken(millis: Long = 0L) {
        // Replaces any pending refresh, so repeated calls leave a single message queued millis
        // later.
        mTwilioTokenHandler.removeCallbacksAndMessages(null)
        mTwilioTokenHandler.sendEmptyMessageDelayed(0, millis)
    }

    private fun initTwilioAccessManager() {
        val token = mViewModel.appSharedPref.twilioAccessToken
        if (TextUtils.isEmpty(token)) {
            refreshTwilioToken()
        } else {
            initTwilioAccessManager(token!!)
        }
    }

    private fun initTwilioAccessManager(token: String) {
        mAccessManager = AccessManager(token, this)
        mAccessManager?.addTokenUpdateListener(this)
    }

    override fun onError(am: AccessManager, error: String) {}

    override fun onTokenUpdated(token: String) {}

    /**
     * Both expiry callbacks queue an immediate refresh.
     */
    override fun onTokenWillExpire(am: AccessManager) {
        refreshTwilioToken()
    }

    override fun onTokenExpired(am: AccessManager) {
        refreshTwilioToken()
    }

    override fun onGoToDiscover() {
        findViewById<AHBottomNavigation>(R.id.bnvMainNavigation)?.currentItem = MainFragment.DISCOVER_ITEM_POSITION
    }

    override fun onGetUserModel() {
        // The result arrives through getMyUserModelObserver.
        if (isFinishing) {
            return
        }

        mViewModel.getMyUserInfo()
    }

    override fun onOpenFriendProfile(model: BaseFriendModel) {
        // The route is set before the activity for the cached Flutter engine starts.
        replaceRouteFlutter(model.friendId)
        startActivity(
            FlutterActivity.withCachedEngine(getString(R.string.flutter_engine_id)).build(this)
        )
    }

    override fun getViewModel(): VideoChatViewModel? = mVideoChatViewModel

    override fun onUpdateViewPagerSwipeable(isSwipeable: Boolean) {
        // Changes requested while the pager is dragging or settling are dropped, not deferred.
        if (mCurrentPageScrollState == ViewPager.SCROLL_STATE_IDLE) {
            findViewById<NonSwipeableViewPager>(R.id.vpSwipe)?.isSwipeable = isSwipeable
        }
    }

    override fun onIsPermissionsGranted(): Boolean = isPermissionsGranted()

    override fun onSetToolbarViewBackgroundColor(color: Int, isPremium: Boolean) {
        // The toolbar and the status bar take the color; the toolbar has no left icon or divider
        // to restyle.
        updateToolbarView(
            color,
            isPremium,
            shouldUpdateStatusBar = true
        )
    }

    override fun onSetToolbarViewVisibility(visibility: Int) {
        setToolbarViewVisibility(visibility)
    }

    override fun onOpenMyProfile() {
        replaceRouteFlutter(null)
    }

    override fun onRefreshProfile() {
        refreshProfile()
    }

    override fun onShowSpecicalOffer(oneTimeOffer: OfferProductModel) {
        showOffer(oneTimeOffer)
    }

    override fun onShowDailyTaskBonus(dailyTask: DailyTaskModel) {
        val appSharePref = mViewModel.appSharedPref
        var shouldShow = true
        // With the free-female feature off, an open dialog blocks the bonus; with it on, the bonus
        // takes the slot even while another dialog is open. Verified females never see it, and a
        // zero reward shows nothing.
        if (!RemoteConfig.isFreeFemaleSectionEnabled) {
            if (mDialog?.isShowing == true) {
                shouldShow = false
            }
        }
        if (appSharePref.userModel?.isVerifiedFemale == true) {
            shouldShow = false
        }
        if (shouldShow && dailyTask.dailyLoginRewardAmount > 0) {
            // Marked as used before showing, so the mDialog setter does not reopen the bonus when
            // this dialog is dismissed.
            mViewModel.appShareData.dailyTask?.isDailyFreeCallAvailable = false
            mDialog = DailyLoginBonusDialog(this, dailyTask, { task ->
                val gender = if (task.available > 0) Gender.FEMALE else Gender.BOTH
                appSharePref.updateSetting(gender)

                this@MainActivity.autoSwipeForSearchingNextFriend()
            }, { task ->
                appSharePref.updateSetting(Gender.BOTH)

                this@MainActivity.autoSwipeForSearchingNextFriend()
            }, {
                // The last callback drops the cached task and reloads it when the feature is on
                // and a country code is saved.
                mViewModel.appShareData.dailyTask = null

                if (RemoteConfig.isFreeFemaleSectionEnabled) {
                    appSharePref.userModel?.countryCode?.run {
                        mViewModel.getDailyTask(this)
                    }
                }
            })
            mDialog?.show()
            mDialog?.setOnDismissListener {
                mDialog = null
            }
        }
    }

    override fun onShowDailyTaskDetail(dailyTask: DailyTaskModel) {
        if (RemoteConfig.isFreeFemaleSectionEnabled && mDialog?.isShowing != true) {
            val appShareData = mViewModel.appShareData
            val appSharePref = mViewModel.appSharedPref
            val mostPopularOneTime = appShareData.mostPopularOneTime
            mostPopularOneTime?.let {
                // Shown only with the feature on, no open dialog and a most-popular one-time
                // product. The gender product's price is passed, or 4 when none is loaded.
                val price = mViewModel.appShareData.genderInternalProduct?.priceAsInt ?: 4

                // The callbacks, in order: buy a product, with a payload that is null when no user
                // id is saved; set the filter to both genders, or to females, before searching;
                // finally drop and reload the daily task.
                mDialog = DailyTaskDetailDialog(this@MainActivity, dailyTask, it, price, { buyProduct ->
                    val payload = appSharePref.userModel?.id?.run {
                        buyProduct.toAnalyticPayload(this, "Daily Free Female Task Popup")
                    }
                    onBuyProduct(buyProduct, payload)
                }, { task ->
                    appSharePref.updateSetting(Gender.BOTH)

                    this@MainActivity.autoSwipeForSearchingNextFriend()
                }, { task ->
                    appSharePref.updateSetting(Gender.FEMALE)

                    this@MainActivity.autoSwipeForSearchingNextFriend()
                }) {
                    mViewModel.appShareData.dailyTask = null

                    if (RemoteConfig.isFreeFemaleSectionEnabled) {
                        appSharePref.userModel?.countryCode?.run {
                            mViewModel.getDailyTask(this)
                        }
                    }
                }
                mDialog?.show()
                mDialog?.setOnDismissListener {
                    mDialog = null
                }
            }
        }
    }

    override fun onShowSubscriptionDialog(subs: SubscriptionProductModel, userId: Long?) {
        showSubscriptionDialog(subs, userId)
    }

    private fun showSubscriptionDialog(subs: SubscriptionProductModel, userId: Long?) {
        if (mDialog?.isShowing == true) {
            return
        }

        // Platinum subscriptions get their own dialog, and any other subscription goes to the
        // premium dialog; an open dialog blocks both.
        if (subs.isPlatinum()) {
            mDialog = showPlatinumDialog(subs, userId)
            mDialog?.setOnDismissListener {
                mDialog = null
            }
        } else {
            mDialog = showPremiumDialog(subs, userId)
            mDialog?.setOnDismissListener {
                mDialog = null
            }
        }
    }

    private fun showChallengeCompletedAnim(numberOfFreeCall: Int) {
        if (!RemoteConfig.isFreeFemaleSectionEnabled && isFinishing) {
            return
        }
        // No animation is added when no paths exist for this count.
        val earnFreeCallAnimPathList = StringUtils.getEarnFreeCallAnimPathList(this, numberOfFreeCall)
        if (earnFreeCallAnimPathList.isEmpty()) {
            return
        }
        // The overlay fills flMain and is removed from it when the animation's completion callback
        // runs.
        val challengeView = ChallengeCompletedView(this).apply {
            layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            updateNumberOfFreeCall { numberOfFreeCall }
        }
        findViewById<FrameLayout>(R.id.flMain)?.addView(challengeView)
        challengeView.show(earnFreeCallAnimPathList, 260, 500, 30L, true) {
            findViewById<FrameLayout>(R.id.flMain)?.removeView(challengeView)
        }
    }

    override fun onGoToMainFragment() {
        goToPage(0)
    }

    override fun onSwitchCamera() {
        switchCamera()
    }

    override fun onEndCall() {
        // Leaves the chat first, then posts a move to page 0.
        mVideoChatFragment.leaveVideoChat()
        onGoToMainFragment()
    }

    override fun onGetCurrentPageIndex(): Int {
        // Falls back to 0 when the pager is missing, which makes showAdOrSearchNextFriend do
        // nothing.
        val pageIndex = findViewById<NonSwipeableViewPager>(R.id.vpSwipe)?.currentItem ?: 0
        Logger.d("MainActivity -> onGetCurrentPageIndex: $pageIndex")
        return pageIndex
    }

    override fun onSearchNextFriend() {
        showAdOrSearchNextFriend()
    }

    /**
     * Any showing dialog counts as buying, as does mIsBuyingProduct.
     */
    override fun onBuyingProduct(): Boolean = mIsBuyingProduct || mDialog?.isShowing == true

    /**
     * Builds and shows the membership dialog directly, outside the mDialog slot.
     */
    override fun onBuySubscription(vip: SubscriptionProductModel, platinum: SubscriptionProductModel) {
        showMembershipDialog(vip, platinum).show()
    }

    override fun onVerifiedFemale() {
    }

    /**
     * This method and the ProfileChannel methods below it, including onCreate, all delegate to
     * profileChannelImpl.
     */
    override fun profileUpdated() {
        profileChannelImpl.profileUpdated()
    }

    override fun refreshRelationship() {
        profileChannelImpl.refreshRelationship()
    }

    override fun replaceRouteFlutter(userId: Long?) {
        profileChannelImpl.replaceRouteFlutter(userId)
    }

    override fun refreshProfile() {
        profileChannelImpl.refreshProfile()
    }

    override fun onProfileActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        profileChannelImpl.onProfileActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(activity: Activity, viewModel: BaseViewModel) {
        profileChannelImpl.onCreate(activity, viewModel)
    }

    /**
     * Runnable to handle if user doesn't interact with the app in specific time
     */
    private val mUserInteractionRunnable = Runnable {
        Logger.d("MainActivity -> mUserInteractionRunnable")
        if (!this@MainActivity.isFinishing) {

            // Update discover page when user doesn't interact with the app more than specific time for both free user and premium user
            val viewPagerPosition: Int? = findViewById<NonSwipeableViewPager>(R.id.vpSwipe)?.currentItem
            // A null position, when there is no pager, also differs from 0, so the fragment is
            // told in that case too.
            if (viewPagerPosition != 0) {
                mVideoChatFragment.userNotInteraction()
            }
        }
    }
}
