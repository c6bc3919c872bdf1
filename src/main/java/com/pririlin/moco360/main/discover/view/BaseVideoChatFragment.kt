/*
 * Drives a one-to-one video call screen in two modes, picked by mIsVideoChatFragment, that differ
 * mainly in analytics labels and tracking calls. connectChannel stores the match, sets
 * mIsConnecting and asks RtcClientViewModel to create the engine. From then on, LiveData observers
 * registered in initViewModel react to each local and remote connection event. Every failure goes
 * through cannotConnectChannel, which runs reset() and then the subclass hook. A single Handler,
 * mHandler, runs the one-second search countdown, its timeout and the call timer. Alongside the
 * call, the class handles in-call gifts, suggestions and text, entrance-effect animations and
 * auto-hiding action bars.
 */
package com.pririlin.moco360.main.discover.view

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.android.billingclient.api.Purchase
import com.pririlin.moco360.R
import com.pririlin.moco360.analytic.AnalyticPayload
import com.pririlin.moco360.analytic.IAPAnalytic
import com.pririlin.moco360.analytic.UserAnalytic
import com.pririlin.moco360.analytic.VCAnalytic
import com.pririlin.moco360.base.model.AnimDownloadManager
import com.pririlin.moco360.base.model.Error
import com.pririlin.moco360.base.model.Gender
import com.pririlin.moco360.base.model.ImageUtils
import com.pririlin.moco360.base.model.Logger
import com.pririlin.moco360.base.model.MessageUtils
import com.pririlin.moco360.base.model.RemoteConfig
import com.pririlin.moco360.base.model.StringUtils
import com.pririlin.moco360.base.model.UserModel
import com.pririlin.moco360.base.view.Moco360Application
import com.pririlin.moco360.chat.model.ChatSDKActions
import com.pririlin.moco360.chat.model.ChatSDKUtil
import com.pririlin.moco360.chat.model.Location
import com.pririlin.moco360.chat.model.OnMessageModelListener
import com.pririlin.moco360.chat.model.SingleMessageModel
import com.pririlin.moco360.chat.view.BaseMessageChatFragment
import com.pririlin.moco360.extention.toAnalyticPayload
import com.pririlin.moco360.main.discover.model.EffectModel
import com.pririlin.moco360.main.discover.model.GiftModel
import com.pririlin.moco360.main.discover.model.RoomState
import com.pririlin.moco360.main.discover.model.RtcGiftModel
import com.pririlin.moco360.main.discover.model.SearchFriendModel
import com.pririlin.moco360.main.discover.view.mixin.CoinStore
import com.pririlin.moco360.main.discover.view.mixin.CoinStoreImpl
import com.pririlin.moco360.main.discover.view.mixin.GiftGallery
import com.pririlin.moco360.main.discover.view.mixin.GiftGalleryImpl
import com.pririlin.moco360.main.discover.view.mixin.SoftNodges
import com.pririlin.moco360.main.discover.view.mixin.SoftNodgesImpl
import com.pririlin.moco360.main.discover.viewmodel.DirectVideoChatViewModel
import com.pririlin.moco360.main.discover.viewmodel.RtcClientViewModel
import com.pririlin.moco360.main.message.model.RtcSuggestionModel
import com.pririlin.moco360.main.message.model.SuggestionModel
import com.pririlin.moco360.rtc.SendFrom
import com.pririlin.moco360.store.model.OneTimeProductModel
import com.pririlin.moco360.store.view.CoinStoreItemView
import com.pririlin.moco360.store.view.CoinStoreListView
import com.twilio.audioswitch.AudioDevice
import com.twilio.audioswitch.AudioSwitch

import java.util.ArrayList
import java.util.NoSuchElementException

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import sdk.chat.core.dao.Message
import sdk.chat.core.dao.User
import sdk.chat.core.interfaces.ThreadType
import sdk.chat.firebase.adapter.wrappers.UserWrapper

/**
 * Kotlin delegation creates new SoftNodgesImpl, GiftGalleryImpl and CoinStoreImpl instances for
 * every fragment instance. That is where members such as giftGalleryDialog, coinStoreDialog,
 * showGiftGallery(…lambdas) and showSoftNodgesProperty come from.
 */
abstract class BaseVideoChatFragment : BaseMessageChatFragment(), SoftNodges by SoftNodgesImpl(),
    GiftGallery by GiftGalleryImpl(), CoinStore by CoinStoreImpl() {
    /**
     * Passed to onCannotConnectChannel. The observers in initViewModel emit LOCAL_CONNECT_FAILURE,
     * LOCAL_DISCONNECTED, REMOTE_DISCONNECTED and REMOTE_CANNOT_SETUP_VIDEO.
     */
    enum class Reason {
        LOCAL_CANNOT_CREATE_ENGINE, LOCAL_CONNECT_FAILURE, LOCAL_DISCONNECTED, LOCAL_CANNOT_SETUP_VIDEO, REMOTE_DISCONNECTED, REMOTE_CANNOT_SETUP_VIDEO
    }

    companion object {
        /**
         * The search countdown starts from this value, and resetProgress returns mProgress to it.
         */
        const val DEFAULT_PROGRESS = 0
        const val DEFAULT_WAITING_FOR_DIRECT_CALL_TIMEOUT = 30
        /**
         * Default for timeOutInSecond. It is the number of one-second WHAT_UPDATE_PROGRESS ticks
         * allowed before WHAT_TIMEOUT is sent.
         */
        const val DEFAULT_WAITING_FOR_FRIEND_TIMEOUT = 5

        /**
         * Once the action bars are shown, mAnimationHandler hides them again after this many
         * milliseconds unless toggleAction runs first.
         */
        private const val TIME_FOR_HIDING_ACTION_MILLIS = 5000L

        /**
         * Message codes for mHandler: WHAT_TIMEOUT ends a failed search, WHAT_UPDATE_PROGRESS is
         * the one-second search tick, and WHAT_CALL_TIME is the one-second call timer tick.
         */
        internal const val WHAT_TIMEOUT = 200
        internal const val WHAT_UPDATE_PROGRESS = 201
        private const val WHAT_CALL_TIME = 202
    }

    /**
     * Seconds elapsed in the current search countdown. Each WHAT_UPDATE_PROGRESS tick increments
     * it, and resetProgress sets it back to DEFAULT_PROGRESS.
     */
    private var mProgress = DEFAULT_PROGRESS

    /**
     * Call length in seconds, increased by one in every updateDuration tick. waitingForFriendVideo
     * sets it back to 0.
     */
    private var mDuration = 0L

    /**
     * True while the lockOrSearchNextFriend coroutine is polling isLocked(). While it is set, a
     * further call to lockOrSearchNextFriend launches no second poller.
     */
    internal var mIsWaitingForUnlock = false
    /**
     * Set by connectChannel and cleared only inside reset(). While it is false, incoming gifts,
     * suggestions and text are dropped and disconnectChannelInternal only logs.
     */
    internal var mIsConnecting = false
    /**
     * The current match. Only connectChannel and reset() assign it. Each assignment re-evaluates
     * the message button's visibility through a post on that view. A non-null match with a user
     * also requests that user's popular gifts. Assigning null requests nothing.
     */
    private var mSearchFriendModel: SearchFriendModel? = null
        private set(value) {
            field = value
            bottomActionView?.ivMessage?.let { iv ->
                iv.post {
                    iv.visibility = if (isSuggestionEnabled) View.VISIBLE else View.GONE
                }
            }
            value?.user?.let {
                getPopularGift(it.id)
            }
        }
    internal val searchFriendModel get() = mSearchFriendModel

    private var isFriend = false
    protected open fun isFriend() = isFriend

    /**
     * Values derived from the participant fall back when there is no match: id 0, an empty name,
     * not female, and Gender.BOTH.
     */
    private val mParticipant get() = mSearchFriendModel?.user
    private val mParticipantId get() = mParticipant?.id ?: 0L
    /**
     * Whether the full name is shown depends on isFriend(), which subclasses may override. The
     * backing field here is never set to true.
     */
    internal val mParticipantName get() = mParticipant?.getDisplayName(isFriend()) ?: ""

    internal val mIsParticipantFemale get() = mParticipant?.isVerifiedFemale ?: false
    /**
     * Verified female takes precedence over verified male. A participant with neither flag, or no
     * participant at all, maps to Gender.BOTH.
     */
    private val mParticipantGender
        get() = mParticipant?.let {
            if (it.isVerifiedFemale) Gender.FEMALE else if (it.isVerifiedMale) Gender.MALE else Gender.BOTH
        } ?: Gender.BOTH

    /**
     * The camera may resume only while there is a match and the fragment is visible. Both onResume
     * and participantConnected check this.
     */
    private val mCanResumeCamera get() = mSearchFriendModel != null && isVisible
    private var mWaitingForUnlockJob: Job? = null

    val isConnecting get() = mIsConnecting

    /**
     * Resolved on first access through RtcClientViewModel.getViewModel(this). mMyId,
     * mChatSDKActions, mGson and all shared preferences and data are read through it, so it must
     * not be touched before the fragment can supply a view model.
     */
    val mViewModel: RtcClientViewModel by lazy {
        RtcClientViewModel.getViewModel(this)
    }

    /**
     * This user's verified-female flag as captured in onViewCreated. onUpdateCoin compares against
     * it so the gift action view is only refreshed when the flag actually changes.
     */
    private var mOldVerifiedFemale = false

    /**
     * The pool for the soft-nodges gift view, computed once on first use. It holds every gift
     * whose giftAmount is at most the offer's coin count. When the offer is missing or its count
     * is 0, appSharedPref.maxSoftNodgesGiftCoin is used instead. Example: no offer and a max of
     * 500 selects gifts costing 500 or less. Later changes to the offer do not recompute the list.
     */
    private val mSoftNodgesGiftGiftList: ArrayList<GiftModel> by lazy {
        var coin = mViewModel.appShareData.softNodgesGiftOffer?.numberOfCoin ?: 0
        if (coin == 0) {
            coin = mViewModel.appSharedPref.maxSoftNodgesGiftCoin
        }
        mViewModel.appShareData.findGifts { it.giftAmount <= coin }
    }

    internal val mTag = BaseVideoChatFragment::class.java.simpleName

    /**
     * Suggestions need a participant and are off only when both sides are verified female.
     * Example: a female user with a male or unverified participant gets true; two verified females
     * get false.
     */
    private val isSuggestionEnabled get() = mParticipant?.let { !mIsMeFemale || !it.isVerifiedFemale } ?: false
    protected val mIsMeFemale get() = mViewModel.appSharedPref.userModel?.isVerifiedFemale ?: false

    /**
     * Starts true, matching bars that are visible initially. toggleAction flips it after choosing
     * between the hide and show animations. Writers elsewhere set it first to force a direction.
     */
    var mIsActionShowing = true
        @Synchronized set(value) {
            field = value
        }

    /**
     * SKU of the product this fragment is buying. onVerifyProductSuccessfullyReceiver only reacts
     * to a purchase with this SKU, and reset() clears it.
     */
    internal var mBuyingIAPId: String? = null

    /**
     * Views supplied by the subclass. Any of them may be null, and every use in this class goes
     * through a safe call.
     */
    abstract val localContainer: ViewGroup?
    abstract val remoteContainer: ViewGroup?
    abstract val coverVideoView: View?
    abstract val participantInterestView: LinearLayout?
    abstract fun isLocked(): Boolean
    /**
     * Called through connectChannelResult. For a timeout, the participant's female flag is the one
     * read before the disconnect.
     */
    abstract fun onConnectChannelResult(isSuccess: Boolean, isParticipantFemale: Boolean)
    /**
     * Called by cannotConnectChannel after reset(). On the UI thread, reset's cleanup has already
     * run at this point; from another thread it may still be queued.
     */
    abstract fun onCannotConnectChannel(reason: Reason)
    /**
     * Receives true while the remote video is awaited and false once remoteVideoFramePublish
     * fires, which also starts the call timer.
     */
    abstract fun onWaitingForFriendVideo(isWaiting: Boolean)
    /**
     * Per-second hook that receives the elapsed call seconds from updateDuration. Empty by
     * default.
     */
    protected open fun onUpdateDuration(duration: Long) {}
    /**
     * Receives the search progress as a percentage of timeOutInSecond. The countdown stops before
     * passing the timeout, so values from the tick run from 0 to 100.
     */
    abstract fun onUpdateSearchProgress(percent: Int)
    /**
     * Called on the UI thread after isLocked() returns false in lockOrSearchNextFriend.
     */
    abstract fun onSearchNextFriend()
    abstract fun onSwitchCamera()

    /**
     * reset() calls this with View.GONE after it hides chatBoxView.
     */
    protected open fun onChatBoxViewVisibilityChanged(visibility: Int) {}

    abstract val bottomActionView: VideoChatBottomActionView?
    abstract val rightActionView: VideoChatRightActionView?
    abstract val giftActionView: VideoChatGiftActionView?

    private val mHandler: Handler = Handler(Handler.Callback { msg ->
        Logger.d("$mTag -> mHandler -> what: ${msg.what} ")
        // The handler is built with the Looper of the thread that creates the fragment. Each known
        // code returns true to mark the message consumed, and unknown codes fall through to false.
        // Runnables posted with postDelayed skip this callback.
        when (msg.what) {
            WHAT_TIMEOUT -> {
                // Read before disconnectChannel. reset() clears mSearchFriendModel, and on the UI
                // thread it runs immediately, so reading afterwards would always give false.
                val participantIsFemale = mIsParticipantFemale
                disconnectChannel()
                connectChannelResult(false, participantIsFemale)
                return@Callback true
            }
            WHAT_UPDATE_PROGRESS -> {
                // With the default timeout of 5, ticks 1 to 5 report 20, 40, 60, 80 and 100
                // percent and each schedules the next tick. Tick 6 exceeds 5, so it sends
                // WHAT_TIMEOUT instead and the countdown stops.
                mProgress += 1
                if (mProgress > timeOutInSecond) {
                    sendTimeoutMessage()
                } else {
                    updateProgress(mProgress, true)
                }
                return@Callback true
            }
            WHAT_CALL_TIME -> {
                // updateDuration re-queues WHAT_CALL_TIME, so this tick repeats every second until
                // reset() removes it.
                updateDuration()
                return@Callback true
            }
        }
        false
    })

    /**
     * Fires TIME_FOR_HIDING_ACTION_MILLIS after the bars were shown. It ignores msg.what, and it
     * toggles only while the bars still count as showing, so it never reopens them.
     */
    private val mAnimationHandler = Handler(Handler.Callback {
        if (mIsActionShowing) {
            toggleAction()
        }
        true
    })

    /**
     * Attached only to rightActionView's enter animation. When that animation starts, it makes all
     * four overlay views visible together and restores the bottom view's alpha to 1.
     */
    private val mShowAnimationListener = object : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation?) {
            rightActionView?.visibility = View.VISIBLE
            bottomActionView?.let {
                it.alpha = 1f
                it.visibility = View.VISIBLE
            }
            participantInterestView?.visibility = View.VISIBLE
            coverVideoView?.visibility = View.VISIBLE
        }

        override fun onAnimationEnd(animation: Animation?) {}

        override fun onAnimationRepeat(animation: Animation?) {}
    }

    /**
     * Attached only to rightActionView's exit animation. When that animation ends, all four
     * overlay views are set to GONE, so the bottom and interest views disappear on the right
     * view's timing.
     */
    private val mHideAnimationListener = object : Animation.AnimationListener {
        override fun onAnimationEnd(animation: Animation?) {
            rightActionView?.visibility = View.GONE
            bottomActionView?.visibility = View.GONE
            participantInterestView?.visibility = View.GONE
            coverVideoView?.visibility = View.GONE
        }

        override fun onAnimationRepeat(animation: Animation?) {}

        override fun onAnimationStart(animation: Animation?) {}
    }

    /**
     * At the start of the enter animation, shows the effect list, highlights the view model's last
     * selected effect and reports the touch-to-close overlay as visible.
     */
    private val mShowEffectListAnimationListener = object : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation?) {
            effectListView?.visibility = View.VISIBLE
            effectListView?.updateSelectedItem(mViewModel.getLastSelectedEffectId())
            onTouchToCloseEffectViewVisibilityChanged(View.VISIBLE)
        }

        override fun onAnimationEnd(animation: Animation?) {}

        override fun onAnimationRepeat(animation: Animation?) {}
    }

    /**
     * At the end of the exit animation, hides the list and reports the touch-to-close overlay as
     * GONE.
     */
    private val mHideEffectListAnimationListener = object : Animation.AnimationListener {
        override fun onAnimationEnd(animation: Animation?) {
            effectListView?.visibility = View.GONE
            onTouchToCloseEffectViewVisibilityChanged(View.GONE)
        }

        override fun onAnimationRepeat(animation: Animation?) {}

        override fun onAnimationStart(animation: Animation?) {}
    }

    abstract val giftAnimManagerView: VideoChatAnimManagerView?
    abstract val effectListView: EffectListView?
    abstract val softNodgesGiftView: SoftNodgesGiftView?
    abstract val touchToCloseEffectListView: View?
    abstract val parentLocalContainer: ViewGroup?

    override val mLocation = Location.DISCOVER

    /**
     * Length of the search countdown in seconds. It is also the divisor in updateProgress, so an
     * override needs a positive value to produce a sensible percentage.
     */
    protected open val timeOutInSecond: Int get() = DEFAULT_WAITING_FOR_FRIEND_TIMEOUT

    /**
     * Chooses the analytics screen labels, such as "Discover call" versus "Private Call", and
     * whether the Discover or PrivateCall variant of VCAnalytic is used.
     */
    abstract val mIsVideoChatFragment: Boolean

    /**
     * Order of preference handed to AudioSwitch: a Bluetooth headset first, then a wired headset,
     * then the speakerphone.
     */
    private val mPreferences = arrayListOf(
        AudioDevice.BluetoothHeadset::class.java,
        AudioDevice.WiredHeadset::class.java,
        AudioDevice.Speakerphone::class.java
    )

    /**
     * Created with the application context when the fragment is constructed. Started in onCreate
     * and stopped in onDestroy.
     */
    private val mAudioSwitch = AudioSwitch(
        Moco360Application.app,
        preferredDeviceList = mPreferences
    )

    /**
     * With no match, the receiver counts as a stranger.
     */
    override val mIsReceiverStranger get() = mParticipant?.isStranger ?: true
    /**
     * Falls back to "0" when no user is stored in preferences.
     */
    override val mMyId get() = mViewModel.appSharedPref.userModel?.id?.toString() ?: "0"
    /**
     * A hard cast, so the view model's class must implement ChatSDKActions or every access throws
     * ClassCastException.
     */
    override val mChatSDKActions: ChatSDKActions get() = mViewModel as ChatSDKActions
    override val mGson get() = mViewModel.gson
    /**
     * The force-end receiver is registered from attach to detach, a span longer than the view's
     * life, so onForceEndCall can run while no view exists.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        registerForceEndCallReceiver()
    }

    override fun onDetach() {
        super.onDetach()
        unregisterForceEndCallReceiver()
    }

    /**
     * Starts and activates audio routing as soon as the fragment is created, before any call.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startAudioSwitch()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Every observer is bound to viewLifecycleOwner, so it is removed with the view and
        // registered again each time the view is recreated.
        initViewModel()

        // Routes the hardware volume keys to the voice-call stream, turns the speakerphone on and
        // unmutes the microphone at the system level.
        activity?.volumeControlStream = AudioManager.STREAM_VOICE_CALL
        (activity!!.getSystemService(Context.AUDIO_SERVICE) as AudioManager).let {
            it.isSpeakerphoneOn = true
            it.isMicrophoneMute = false
        }
        // Tapping the remote video shows or hides the overlay bars.
        remoteContainer?.setOnClickListener {
            toggleAction()
        }

        bottomActionView?.let { bav ->
            bav.ivColorFilter.setOnClickListener {
                // The list is filled only while it is still empty. It uses the cached list if
                // there is one; otherwise it shows a progress bar and asks the subclass to fetch,
                // and updateEffectList later dismisses the bar and fills the list.
                if (effectListView?.size == 0) {
                    val effectList = mViewModel.appShareData.effectList
                    if (effectList.isNotEmpty()) {
                        effectListView?.setEffectList(effectList, true)
                    } else {
                        showProgressBar()
                        onGetEffectList()
                    }
                }

                // Setting true first makes toggleAction take the hide branch whatever the bars'
                // current state, so the bars slide away under the effect list.
                mIsActionShowing = true
                toggleAction()

                touchToCloseEffectListView?.visibility = View.VISIBLE
                showEffectList()
            }
            bav.ivColorFilter.visibility = RemoteConfig.getEffectVisibility()
            bav.ivSwitchCamera.setOnClickListener {
                UserAnalytic.trackTapCamera()
                onSwitchCamera()
            }
            bav.ivMic.setOnClickListener {
                // Toggles based on the view model's current mute state. The result comes back
                // through onMicrophoneMute.
                setMicrophoneMute(!isMicrophoneMute())
            }

            bav.ivMessage.setOnClickListener {
                showChatSuggestion()
            }

            // Starts hidden. The mSearchFriendModel setter shows it when suggestions become
            // enabled for a match.
            bav.ivMessage.visibility = View.GONE
        }

        giftActionView?.let { gav ->
            gav.onGiftClick {
                gav.hideToolTip()
                // Non-female users get both the buy-coin and the send actions in the gallery, and
                // female users get neither. Both icon and color arguments are 0.
                showGiftGallery(it.context, mIsMeFemale, 0, 0, !mIsMeFemale, !mIsMeFemale)
            }

            // The popular gift slots start hidden, and getPopularGiftObserver fills them later.
            gav.popularGift1Visibility { View.GONE }
            gav.popularGift2Visibility { View.GONE }
            gav.popularGift3Visibility { View.GONE }

            // Only non-female users get slot click handlers. Each slot sends the GiftModel stored
            // in its view's tag, keyed by the view's own id, with quantity 1. A missing or
            // mistyped tag does nothing.
            if (!mIsMeFemale) {
                gav.onPopularGift1Click {
                    val giftModel = it.getTag(it.id) as? GiftModel
                    giftModel?.let {
                        sendGift(it, 1)
                    }
                }
                gav.onPopularGift2Click {
                    val giftModel = it.getTag(it.id) as? GiftModel
                    giftModel?.let {
                        sendGift(it, 1)
                    }
                }
                gav.onPopularGift3Click {
                    val giftModel = it.getTag(it.id) as? GiftModel
                    giftModel?.let {
                        sendGift(it, 1)
                    }
                }
            }
        }

        // Setting false first makes toggleAction take the show branch, so closing the effect list
        // brings the bars back.
        touchToCloseEffectListView?.setOnClickListener {
            mIsActionShowing = false
            toggleAction()

            touchToCloseEffectListView?.visibility = View.GONE

            hideEffectList()
        }
        touchToCloseEffectListView?.visibility = View.GONE
        effectListView?.setOnEffectItemClickListener(object : EffectListView.OnEffectItemClickListener {
            override fun onEffectItemClick(view: View, obj: EffectModel, position: Int) {
                onSelectEffect(obj)
            }
        })

        // When enabled by remote config, the end of an entrance animation during a call may open
        // the property dialog. showSoftNodgesPropertiesDialog ignores data that is not a
        // soft-nodges entrance effect.
        if (RemoteConfig.isGiftSoftNodgesEnabled) {
            giftAnimManagerView?.setOnEntranceAnimEnd {
                context?.let { ctx ->
                    if (mIsConnecting) showSoftNodgesPropertiesDialog(ctx, it)
                }
            }
        }

        // Baseline for the change check in onUpdateCoin.
        mOldVerifiedFemale = mIsMeFemale

        // The soft-nodges gift view is wired only for non-female users. GiftSendHandler does the
        // sending. The second callback records a gift-nodges react event for the current mode and
        // shows the gift tooltip. The third returns true only when neither the property dialog nor
        // the coin offer dialog is showing.
        if (!mIsMeFemale) {
            softNodgesGiftView?.let { sngv -> sngv.registerCallback(
                GiftSendHandler(sngv, this), {
                    it?.let {
                        if (mIsVideoChatFragment) {
                            VCAnalytic.trackGiftNodgesReactInDiscover(it.giftId, false)
                        } else {
                            VCAnalytic.trackGiftNodgesReactInPrivateCall(it.giftId, false)
                        }
                    }
                    giftActionView?.showToolTip()
                }, { !isSoftNodgesPropertyDialogShowing() && !isCoinOfferDialogShowing() }) }
        }

        // Paired with the unregister call in onDestroyView.
        registerUpdateUserInfoReceiver()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        unregisterUpdateUserInfoReceiver()
    }

    override fun onResume() {
        super.onResume()
        // Resumes the camera only with a match and a visible fragment.
        if (mCanResumeCamera) {
            mViewModel.resumeCamera()
        }
    }

    override fun onPause() {
        super.onPause()
        // The camera is paused on every pause, whether or not a call is active.
        mViewModel.pauseCamera()
    }

    /**
     * Clears every pending message and runnable on both handlers and cancels the unlock poller
     * before super runs. This stops timers, timeouts and delayed callbacks from running after
     * destruction; the poller is cancelled at its next delay.
     */
    override fun onDestroy() {
        mAnimationHandler.removeCallbacksAndMessages(null)
        mWaitingForUnlockJob?.cancel()
        mWaitingForUnlockJob = null
        mHandler.removeCallbacksAndMessages(null)
        stopAudioSwitch()

        super.onDestroy()
    }

    /**
     * Always refreshes the coin display. The gift action view is refreshed only when the user's
     * verified-female flag differs from the one last seen.
     */
    override fun onUpdateCoin() {
        val userModel = mViewModel.appSharedPref.userModel
        updateCoin(userModel)

        val newVerifiedFemale = userModel?.isVerifiedFemale ?: false
        if (newVerifiedFemale != mOldVerifiedFemale) {
            giftActionView?.let {
                updateGiftActionView(it, mViewModel)
            }

            mOldVerifiedFemale = newVerifiedFemale
        }
    }

    override fun onVerifyProductSuccessfullyReceiver(
        purchase: Purchase?,
        type: String?
    ) {
        // Shows the notification only for the product this fragment started buying and only while
        // the activity is not finishing. With no context the method returns without showing
        // anything.
        if (!isActivityFinishing() && mBuyingIAPId != null && purchase?.sku == mBuyingIAPId) {
            val snnv = SoftNodgesNotificationView(context ?: return)
            val msg = getString(R.string.msg_soft_nodges_gift_buy_coin_offer_notification)
            snnv.bind(R.drawable.ic_soft_nodges_buying_success, msg)
            MessageUtils.showCenterToast(snnv, gravity = Gravity.FILL)
        }
    }

    //MessageListener
    override fun onKeyboardOpened(height: Int) {
        // After 300 ms, lifts the input and suggestion views by the keyboard height and hides the
        // local preview at once with a delay of 0. The runnable skips mHandler's callback.
        mHandler.postDelayed({
            inputMessageView?.translationY = -height.toFloat()
            suggestionView?.translationY = -height.toFloat()
            setLocalContainerVisibility(View.GONE, 0)
        }, 300)
    }

    /**
     * Drops both views back to their place and shows the local preview after the default 300 ms
     * delay.
     */
    override fun onKeyboardClosed() {
        inputMessageView?.let {
            it.post { it.translationY = 0f }
        }
        setLocalContainerVisibility(View.VISIBLE)
        suggestionView?.let {
            it.post { it.translationY = 0f }
        }
    }

    override fun onAcceptFriendClick(model: OnMessageModelListener<Message>, pos: Int) {
        val screen = if (mIsVideoChatFragment) "Discover call" else "Private Call"
        val addFriendCoin = model.addFriendCoin
        // When coins are short, checkNotEnoughCoin has already shown a toast and the coin store,
        // and the request is not sent.
        if (checkNotEnoughCoin(addFriendCoin, screen, "Accept Friend")) return

        showProgressBar()
        // The progress bar shown here is dismissed in the finally block of
        // acceptFriendRequestObserver.
        val isUsedFeaturesFree = mViewModel.appSharedPref.userModel?.isUsedFeaturesFree ?: false
        mViewModel.acceptFriendRequest(
            mParticipantId,
            isUsedFeaturesFree,
            screen,
            addFriendCoin.toFloat(),
            model
        )
    }

    override fun onSendGiftClick(model: OnMessageModelListener<Message>, pos: Int) {
        // Re-sends a gift seen in chat, looked up by category and id, using the message's
        // quantity. A gift that is not found does nothing.
        val gift = mViewModel.appShareData.findGift(
            model.giftCategoryId, model.giftId
        )
        gift?.let {
            sendGift(it, model.giftQuantity)
        }
    }

    override fun onSendSuggestionClick(model: SuggestionModel, pos: Int) {
        val userModel = mViewModel.appSharedPref.userModel
        // Rebuilds the suggestion as authored by this user. Add-friend requests also carry the
        // add-friend product's price and gems value, both 0 when the product is missing.
        val newModel = if (model.isRequestAddFriend) {
            val addFriendProduct = mViewModel.appShareData.addFriendInternalProduct
            model.cloneSuggestion(
                userModel?.id ?: 0L,
                userModel?.getDisplayName() ?: "",
                userModel?.avatarUrl ?: "",
                userModel?.isVerifiedFemale ?: false,
                addFriendProduct?.priceAsInt ?: 0,
                addFriendProduct?.gemsValue ?: 0
            )
        } else {
            model.cloneSuggestion(
                userModel?.id ?: 0L,
                userModel?.getDisplayName() ?: "",
                userModel?.avatarUrl ?: "",
                userModel?.isVerifiedFemale ?: false
            )
        }

        if (canSendSuggestion(newModel)) {
            // In private mode the label here is "Friend outgoing video call", not the "Private
            // Call" used for gifts and friend requests.
            val screen = if (mIsVideoChatFragment) "Discover call" else "Friend outgoing video call"
            sendSuggestion(newModel, mParticipantId, screen)
        }
    }

    override fun onSendTextClick(text: String) {
        // Nothing is sent when no user is stored.
        mViewModel.appSharedPref.userModel?.let {
            sendTextMessage(
                text,
                it,
                if (mIsVideoChatFragment) "Discover call" else "Friend outgoing video call"
            )
        }
    }

    override fun onReceiveGift(rtcGiftModel: RtcGiftModel, originalMessage: Message?) {
        // Chat events outside a call are dropped. Accepted ones are shown and counted through
        // UserAnalytic.increaseDiscoverChatReceived.
        if (!mIsConnecting) {
            Logger.d("$mTag -> onReceiveRtcGift -> The app is not connecting to any channels -> ignore")
            return
        }
        receiveGift(rtcGiftModel)
        UserAnalytic.increaseDiscoverChatReceived()
    }

    override fun onReceiveSuggestion(rtcSuggestionModel: RtcSuggestionModel, originalMessage: Message?) {
        // Same gate as for gifts: suggestions are ignored unless a call is connecting or active.
        if (!mIsConnecting) {
            Logger.d("$mTag -> onReceiveRtcSuggestion -> The app is not connecting to any channels -> ignore")
            return
        }
        receiveSuggestion(rtcSuggestionModel)
        UserAnalytic.increaseDiscoverChatReceived()
    }

    override fun onReceiveTextMessage(message: Message) {
        // Same gate for text; receiveTextMessage then also filters by sender.
        if (!mIsConnecting) {
            Logger.d("$mTag -> onReceiveTextMessage -> The app is not connecting to any channels -> ignore")
            return
        }
        receiveTextMessage(message)
        UserAnalytic.increaseDiscoverChatReceived()
    }

    /**
     * LiveData delivers each value to these lambdas on the main thread.
     */
    private fun initViewModel() {
        // A created engine sets up the local video, which then connects to the room.
        mViewModel.createEngineResult.observe(viewLifecycleOwner, LocalEngineStatusObserver<Boolean>(this))
        mViewModel.setupLocalVideoResult.observe(viewLifecycleOwner, LocalVideoResultObserver<Boolean>(this))
        // A null value counts as failure. The female flag is read at delivery time.
        mViewModel.connectChannelResult.observe(viewLifecycleOwner) {
            connectChannelResult(it == true, mIsParticipantFemale)
        }

        mViewModel.localConnected.observe(viewLifecycleOwner) {
            Logger.d("$mTag -> localConnected ")
            // A successful local join restarts the search countdown at 0 and schedules the first
            // one-second tick.
            resetProgress(true)
        }
        mViewModel.localConnectFailure.observe(viewLifecycleOwner) {
            // Leaves before cannotConnectChannel because its reset() clears mIsConnecting. After
            // that, disconnectChannelInternal would only log and the channel would stay joined.
            disconnectChannelInternal()
            cannotConnectChannel(Reason.LOCAL_CONNECT_FAILURE)
        }
        mViewModel.localDisconnected.observe(viewLifecycleOwner) {
            // A disconnect this side made itself has already cleared mIsConnecting.
            if (mIsConnecting) cannotConnectChannel(Reason.LOCAL_DISCONNECTED)
        }
        mViewModel.localReconnected.observe(viewLifecycleOwner) {
            Logger.d("$mTag -> localReconnected ")
        }
        mViewModel.localReconnecting.observe(viewLifecycleOwner) {
            Logger.d("$mTag -> localReconnecting ")
        }

        mViewModel.remoteConnected.observe(viewLifecycleOwner) {
            // The participant has joined. The countdown and the pending timeout stop before the
            // remote view is set up, so the search can no longer time out.
            removeMessage(WHAT_UPDATE_PROGRESS)
            removeMessage(WHAT_TIMEOUT)
            remoteContainer?.let { mViewModel.setupRemoteVideo(it) }
            participantConnected()
        }
        mViewModel.setupRemoteVideoResult.observe(viewLifecycleOwner) {
            // A null result is treated as a failure, just like false.
            if (it != true) {
                disconnectChannelInternal()
                cannotConnectChannel(Reason.REMOTE_CANNOT_SETUP_VIDEO)
            }
        }
        mViewModel.remoteDisconnected.observe(viewLifecycleOwner) {
            Logger.d("$mTag -> remoteDisconnected -> status: ${it}")
            // Same order as for a local failure: leave first, then report and reset.
            disconnectChannelInternal()
            cannotConnectChannel(Reason.REMOTE_DISCONNECTED)
        }
        mViewModel.remoteVideoFramePublish.observe(viewLifecycleOwner) {
            // The first remote frame ends the waiting state and starts the call timer at 0.
            waitingForFriendVideo(false)
        }

        mViewModel.receiveRtcMessage.observe(viewLifecycleOwner, Observer {
            // RTC messages get the same call gate. Only gift and suggestion models are handled;
            // any other type is ignored.
            if (!mIsConnecting) {
                Logger.d("$mTag -> The app is not connecting to any channels -> ignore")
                return@Observer
            }

            if (it is RtcGiftModel) {
                onReceiveGift(it)
            } else if (it is RtcSuggestionModel) {
                onReceiveSuggestion(it)
            }
        })

        mViewModel.getOneTimeProductObserver.observe(viewLifecycleOwner) { response ->
            response?.model?.data?.let {
                setCoinStoreList(it)
            }
        }

        mViewModel.addFriendObserver.observe(viewLifecycleOwner) { response ->
            if (response.error?.isNotEnoughCoin == true) {
                onResponseError(
                    null,
                    R.string.msg_getting_data_from_server_failed,
                    response?.error
                )
                return@observe
            }
            response?.model?.data?.receiver?.let {
                response?.model?.data?.toFriendStatus()?.let {
                    becomeFriend(1)
                    onSentFriendRequest()
                    val coin = response.expectedData as? Int
                    coin?.let { c ->
                        if (c > 0) {
                            val isUsedFeaturesFree = mViewModel.appSharedPref.userModel?.isUsedFeaturesFree ?: false
                            if (!isUsedFeaturesFree) {
                                mViewModel.appSharedPref.minusCoinLocally(c)
                            }
                        }
                    }
                }
            }
        }

        mViewModel.acceptFriendRequestObserver.observe(viewLifecycleOwner) { response ->
            try {
                // On success the status becomes 3. The message listener in expectedData gives the
                // amounts: female users gain addFriendGem locally and others lose addFriendCoin,
                // each only when positive. The finally block dismisses the progress bar on every
                // path, including the early return.
                if (response.error?.isNotEnoughCoin == true) {
                    onResponseError(
                        null,
                        R.string.msg_getting_data_from_server_failed,
                        response?.error
                    )
                    return@observe
                }

                if (response?.model?.isSuccess == true) {
                    becomeFriend(3)
                    val listener = response.expectedData as? OnMessageModelListener<*>

                    listener?.let {
                        if (mIsMeFemale && it.addFriendGem > 0) {
                            mViewModel.appSharedPref.plusGemLocally(it.addFriendGem)
                        } else if (!mIsMeFemale && it.addFriendCoin > 0) {
                            mViewModel.appSharedPref.minusCoinLocally(it.addFriendCoin)
                        }
                    }
                }
            } finally {
                dismissProgressBar()
            }
        }

        mViewModel.getPopularGiftObserver.observe(viewLifecycleOwner) { response ->
            val gifts = response.model?.data
            val id = (response.expectedData as? Long) ?: 0L
            // Slots are filled only for exactly three gifts, a non-female user, and a response
            // whose expectedData id equals the current participant's id. Example: a late answer
            // for id 42 that arrives after switching to participant 57 hides all three slots
            // instead.
            if (gifts != null && gifts.size == 3 && !mIsMeFemale && id == mParticipantId) {
                giftActionView?.let {
                    it.updatePopularGift1 { gifts[0] }
                    it.updatePopularGift2 { gifts[1] }
                    it.updatePopularGift3 { gifts[2] }
                }
            } else {
                giftActionView?.let {
                    it.popularGift1Visibility { View.GONE }
                    it.popularGift2Visibility { View.GONE }
                    it.popularGift3Visibility { View.GONE }
                }
            }
        }

        mViewModel.buyEntranceEffectObserver.observe(viewLifecycleOwner) { response ->
            activity?.let { ctx ->
                val view = SoftNodgesNotificationView(ctx)
                val msg = ctx.getString(R.string.msg_congrats_when_buy_soft_nodges_properties_successfully)
                view.bind(R.drawable.ic_soft_nodges_buying_success, msg)

                MessageUtils.showCenterToast(view, gravity = Gravity.FILL)

                // The first element of the pair in expectedData, when it is an Int, is the coin
                // cost taken off the local balance after the toast. Without an activity nothing
                // happens.
                val cost = (response.expectedData as? Pair<*, *>)?.first
                if (cost is Int) {
                    mViewModel.appSharedPref.minusCoinLocally(cost)
                }
            }
        }

        mViewModel.sendGiftObserver.observe(viewLifecycleOwner) { response ->
            val pair = response.expectedData as? Pair<*, *>
            var viewId = 0
            var giftId = 0L
            // expectedData must be a (viewId, giftId) pair; any other shape reports (0, 0).
            // scheduleGiftAnimAndSendToServer defaults to Pair(0, gift.id), so ordinary sends
            // report viewId 0.
            if (pair != null && pair.first is Int && pair.second is Long) {
                viewId = pair.first as Int
                giftId = pair.second as Long
            }
            val error = response.error
            // A shortage is reported as a failed send before the error is shown. Otherwise success
            // follows model.isSuccess, and a missing model counts as false.
            if (error?.isNotEnoughCoin == true) {
                onSendOrReceiveGiftResult(viewId, giftId, false)
                onResponseError(
                    null,
                    R.string.msg_getting_data_from_server_failed,
                    error
                )
                return@observe
            }

            onSendOrReceiveGiftResult(viewId, giftId, response.model?.isSuccess ?: false)
        }

        mViewModel.errorObserver.observe(viewLifecycleOwner) {
            // Only not-enough-coin errors are shown from this stream.
            if (it is Error && it.isNotEnoughCoin) {
                onResponseError(null, R.string.msg_getting_data_from_server_failed, it)
            }
        }
    }

    internal fun disconnectChannelInternal() {
        // Leaves the chat thread and then the RTC channel, but only while connected. It does not
        // clear mIsConnecting; reset() does that.
        if (mIsConnecting) {
            mViewModel.leaveThread()
            mViewModel.disconnectChannel()
        } else {
            Logger.d("$mTag -> disconnectChannelInternal -> ignore because mIsConnecting is $mIsConnecting")
        }
    }

    /**
     * Public teardown: leave if connected, then reset. Once reset has cleared the flag, another
     * call only logs.
     */
    fun disconnectChannel() {
        disconnectChannelInternal()
        reset()
    }

    fun connectChannel(searchFriendModel: SearchFriendModel) {
        // The call is ignored while the activity is finishing.
        if (isActivityFinishing()) return

        val participantUser = mSearchFriendModel
        // A connect is refused only when both the flag and a match are present. A flag left set
        // without a match lets the new match through.
        if (mIsConnecting && participantUser != null) {
            Logger.d("$mTag -> ignore connect to Channel: ${participantUser.uniqueName}")
            return
        }

        mIsConnecting = true
        // Assigning the match also requests its popular gifts through the setter.
        mSearchFriendModel = searchFriendModel

        activity?.apply {
            volumeControlStream = AudioManager.STREAM_VOICE_CALL
        }

        setMicrophoneMute(false)

        // Both containers are emptied so that old video views do not stay attached when the new
        // engine sets up video.
        localContainer?.removeAllViews()
        remoteContainer?.removeAllViews()

        // Creating the engine starts the sequence of createEngineResult and the observers that
        // follow it.
        mViewModel.createEngine()
    }

    /**
     * Pauses the camera on every call. Unless a poller is already running, it polls isLocked()
     * every second on a GlobalScope coroutine. Once the lock clears, it calls onSearchNextFriend
     * through runOnUiThread, which does nothing if the activity is finishing. onDestroy cancels
     * the job.
     */
    protected fun lockOrSearchNextFriend() {
        mViewModel.pauseCamera()

        if (mIsWaitingForUnlock) return

        mWaitingForUnlockJob = GlobalScope.launch {
            mIsWaitingForUnlock = true
            while (isLocked()) {
                delay(1000)
            }
            mIsWaitingForUnlock = false
            runOnUiThread {
                onSearchNextFriend()
            }
        }
    }

    protected fun updateParticipantView(
        participant: UserModel?,
        participantView: VideoChatParticipantView?,
        isDisplayFullName: Boolean = false,
    ) {
        // Fills a participant card. A null participant gives an empty avatar URL, title and
        // subtitle. The level image and level are set only when extension is present.
        val extension = participant?.extension
        ImageUtils.loadCircleImage(participantView?.ivAvatar, participant?.avatarUrl ?: "")
        extension?.let {
            ImageUtils.loadImage(participantView?.ivProfileLevel, it.image)
            participantView?.setUserLevel(it.level)
        }

        participantView?.tvTitle?.text = participant?.getDisplayName(isDisplayFullName) ?: ""
        // Premium users get the badge color and a badge icon after the name; everyone else gets
        // white text and no icon.
        participantView?.tvTitle?.setTextColor(
            if (participant?.isPremium == true) ContextCompat.getColor(
                participantView.context, R.color.badge_color
            ) else ContextCompat.getColor(participantView.context, R.color.white)
        )
        participantView?.tvTitle?.setCompoundDrawablesWithIntrinsicBounds(
            0,
            0,
            if (participant?.isPremium == true) R.drawable.ic_premium_badge_in_name else 0,
            0
        )
        participantView?.tvSubTitle?.text = participant?.countryName ?: ""
        // The flag drawable is loaded from assets by country code, with an empty code when there
        // is none.
        participantView?.tvSubTitle?.setCompoundDrawablesWithIntrinsicBounds(
            ImageUtils.loadFlagFromAssets(
                participantView.context, participant?.countryCode ?: ""
            ), null, null, null
        )
    }

    protected fun updateParticipantInterestView(
        searchFriendModel: SearchFriendModel?,
        participantInterestView: TextView?,
        resId: Int
    ) {
        // Formats resId with the interest string and renders the result as HTML. The view is
        // hidden when the interests are null or empty, but its text is still set.
        val interestString = searchFriendModel?.getInterestAsString()
        val htmlString = getString(resId, interestString)

        StringUtils.applyHtmlToTextView(participantInterestView, htmlString)
        participantInterestView?.visibility =
            if (TextUtils.isEmpty(interestString)) View.GONE else View.VISIBLE
    }

    protected fun updateVideoChat(
        viewModel: DirectVideoChatViewModel?,
        sfm: SearchFriendModel?,
        state: RoomState,
        duration: Long
    ) {
        // Forwards the match's id, its user's id and its sid together with state and duration. A
        // null match or view model sends nothing.
        sfm?.let {
            viewModel?.updateVideoChat(it.id, it.user.id, state, duration, it.sid)
        }
    }

    /**
     * Closes the gift gallery, the coin store, the property dialog and the coin offer dialog,
     * whichever are open.
     */
    protected fun dismissSomeDialogs() {
        giftGalleryDialog?.dismiss()
        coinStoreDialog?.dismiss()
        dismissSoftNodgesPropertyDialog()
        dismissCoinOfferDialog()
    }

    private fun reset() {
        // All of the cleanup is posted through runOnUiThread, so it is skipped entirely when the
        // activity is finishing or detached, and that includes clearing mIsConnecting.
        runOnUiThread {
            mIsConnecting = false
            // Setting null hides the message button through the setter and requests no gifts.
            mSearchFriendModel = null

            dismissSomeDialogs()

            giftAnimManagerView?.clear()

            // Removes the search tick, the timeout and the call timer. Runnables posted to
            // mHandler stay queued, such as the entrance-effect one that checks isConnecting.
            removeMessage(WHAT_UPDATE_PROGRESS)
            removeMessage(WHAT_TIMEOUT)
            removeMessage(WHAT_CALL_TIME)

            // Returns the progress display to 0 without scheduling a tick.
            resetProgress()

            suggestionView?.let { rv ->
                rv.visibility = View.GONE
            }
            inputMessageView?.let { ii ->
                ii.visibility = View.INVISIBLE
                ii.unfocus { }
            }
            removeAllMessage()
            chatBoxView?.visibility = View.GONE
            onChatBoxViewVisibilityChanged(View.GONE)

            softNodgesGiftView?.stop()
            giftActionView?.hideToolTip()

            // Forgets the product being bought, so a purchase confirmed later shows no
            // notification.
            mBuyingIAPId = null
        }
    }

    internal fun cannotConnectChannel(reason: Reason) {
        // reset() must come first so the subclass hook sees cleared state when running on the UI
        // thread.
        reset()
        onCannotConnectChannel(reason)
    }

    internal fun connectChannelResult(isSuccess: Boolean, isParticipantFemale: Boolean) {
        // On failure the progress display drops to 0 before the hook runs; success leaves it where
        // it was.
        if (!isSuccess) resetProgress()
        onConnectChannelResult(isSuccess, isParticipantFemale)
    }

    /**
     * Every call zeroes the duration and disables go-back at half alpha. updateDuration re-enables
     * it once RemoteConfig.swipeDelay is passed. Passing false also starts the timer immediately,
     * so its first tick shows 1.
     */
    internal fun waitingForFriendVideo(isWaiting: Boolean) {
        onWaitingForFriendVideo(isWaiting)

        mDuration = 0
        bottomActionView?.let {
            it.ivGoBack.alpha = 0.5f
            it.ivGoBack.setOnClickListener(null)
        }
        if (!isWaiting) sendUpdateDurationMessage(0)
    }

    internal fun runOnUiThread(callback: () -> Unit) {
        // Drops the callback when the activity is finishing or the fragment is detached.
        // Activity.runOnUiThread runs it at once on the UI thread and posts it from any other
        // thread.
        if (activity?.isFinishing == true) return
        activity?.runOnUiThread(callback)
    }

    internal fun setLocalContainerVisibility(visibility: Int, delay: Long = 300) {
        // Applies the visibility to the parent of the local container after delay milliseconds,
        // using a post on that view.
        parentLocalContainer?.let {
            it.postDelayed({ it.visibility = visibility }, delay)
        }
    }

    protected fun setMicrophoneMute(isMicrophoneMute: Boolean) {
        // The view model reports the resulting mute state through the callback, which is forwarded
        // to onMicrophoneMute.
        mViewModel.setMicrophoneMute(isMicrophoneMute) { isMute ->
            onMicrophoneMute(isMute)
        }
    }

    protected open fun onMicrophoneMute(isMicrophoneMute: Boolean) {}

    protected fun isMicrophoneMute(): Boolean {
        return mViewModel.isMicrophoneMute()
    }

    internal fun removeMessage(what: Int) {
        // Removes only queued messages with this code; posted runnables are unaffected.
        mHandler.removeMessages(what)
    }

    private fun updateDuration() {
        // Adds one second and updates the bar's timer. Once mDuration exceeds
        // RemoteConfig.swipeDelay, go-back becomes active and ends the call; with swipeDelay 10 it
        // becomes live on tick 11. The listener is set again on every later tick.
        mDuration += 1
        if (mDuration >= 0) {
            bottomActionView?.let {
                it.updateCallTime(mDuration)
                val swipeDelay = RemoteConfig.swipeDelay
                if (mDuration > swipeDelay) {
                    it.ivGoBack.alpha = 1f
                    it.ivGoBack.setOnClickListener {
                        onForceEndCall()
                    }
                }
            }

            onUpdateDuration(mDuration)
        }

        // The timer always re-queues itself one second later, and only reset() or onDestroy stop
        // it.
        sendUpdateDurationMessage(1000)
    }

    private fun sendUpdateDurationMessage(delay: Long) {
        // Removing first leaves exactly one pending timer tick, even when waitingForFriendVideo is
        // called repeatedly.
        removeMessage(WHAT_CALL_TIME)
        mHandler.sendEmptyMessageDelayed(WHAT_CALL_TIME, delay)
    }

    /**
     * Pass true to start a new countdown: the first tick then fires one second later.
     */
    fun resetProgress(shouldSentMessage: Boolean = false) {
        mProgress = DEFAULT_PROGRESS
        updateProgress(mProgress, shouldSentMessage)
    }

    private fun updateProgress(progress: Int, shouldSentMessage: Boolean = false) {
        // The percentage uses float division, so progress 3 out of the default 5 gives (3 / 5) ×
        // 100 = 60, while integer division would have given 0.
        onUpdateSearchProgress(((progress.toFloat() / timeOutInSecond) * 100).toInt())
        if (shouldSentMessage) {
            mHandler.sendEmptyMessageDelayed(WHAT_UPDATE_PROGRESS, 1000)
        }
    }

    private fun sendTimeoutMessage() {
        // Sent with no delay, so the timeout is handled on the looper's next pass.
        mHandler.sendEmptyMessage(WHAT_TIMEOUT)
    }

    fun toggleAction() {
        try {
            // Does nothing while the activity is finishing or the suggestion list is showing. Any
            // exception thrown while toggling is caught and ignored.
            if (isActivityFinishing() || mIsSuggestionListShowing) {
                return
            }

            // Drops any pending auto-hide before the state changes, so an older timer cannot hide
            // freshly shown bars early.
            mAnimationHandler.removeCallbacksAndMessages(null)

            if (mIsActionShowing) {
                hideAction()
            } else {
                showAction()
            }

            mIsActionShowing = !mIsActionShowing

            if (mIsActionShowing) {
                // The value 300 only tags the message; mAnimationHandler's callback never reads
                // it.
                mAnimationHandler.sendEmptyMessageDelayed(300, TIME_FOR_HIDING_ACTION_MILLIS)
            }
        } catch (e: Exception) {
        }
    }

    private fun showAction() {
        // Only the right view's animation carries the listener that makes all overlay views
        // visible.
        rightActionView?.let {
            val animation = AnimationUtils.loadAnimation(activity?.applicationContext, R.anim.enter_from_right)
            animation.setAnimationListener(mShowAnimationListener)
            it.startAnimation(animation)
        }

        bottomActionView?.let {
            val animation = AnimationUtils.loadAnimation(activity?.applicationContext, R.anim.enter_from_bottom)
            it.startAnimation(animation)
        }

        participantInterestView?.let {
            val animation = AnimationUtils.loadAnimation(activity?.applicationContext, R.anim.fade_in)
            it.startAnimation(animation)
        }
    }

    private fun hideAction() {
        // The right view's exit listener hides all four views once its animation ends.
        rightActionView?.let {
            val animation = AnimationUtils.loadAnimation(activity?.applicationContext, R.anim.exit_to_right)
            animation.setAnimationListener(mHideAnimationListener)
            it.startAnimation(animation)
        }

        bottomActionView?.let {
            val animation = AnimationUtils.loadAnimation(activity?.applicationContext, R.anim.exit_to_bottom)
            it.startAnimation(animation)
        }

        participantInterestView?.let {
            val animation = AnimationUtils.loadAnimation(activity?.applicationContext, R.anim.fade_out)
            it.startAnimation(animation)
        }

    }

    open fun onShowEffectList() {
    }

    open fun onHideEffectList() {
    }

    open fun onTouchToCloseEffectViewVisibilityChanged(visibility: Int) {}

    /**
     * Calls the subclass hook before the enter animation starts.
     */
    protected fun showEffectList() {
        onShowEffectList()
        effectListView?.let {
            val animation = AnimationUtils.loadAnimation(activity?.applicationContext, R.anim.enter_from_bottom)
            animation.setAnimationListener(mShowEffectListAnimationListener)
            it.startAnimation(animation)
        }
    }

    /**
     * Calls the subclass hook, then starts the exit animation; the list is hidden when it ends.
     */
    fun hideEffectList() {
        onHideEffectList()
        effectListView?.let {
            val animation = AnimationUtils.loadAnimation(activity?.applicationContext, R.anim.exit_to_bottom)
            animation.setAnimationListener(mHideEffectListAnimationListener)
            it.startAnimation(animation)
        }
    }

    protected fun updateEffectList(effects: ArrayList<EffectModel>?) {
        // Dismisses the progress bar only while the list is still empty, which is the case when
        // the color filter button started the load. Null or empty results keep the old cache and
        // list; anything else replaces appShareData.effectList and the shown list.
        if (effectListView?.size == 0) dismissProgressBar()
        if (effects == null || effects.isEmpty()) return
        mViewModel.appShareData.effectList = effects
        effectListView?.setEffectList(effects, true)
    }

    protected fun setEffectDownloading(id: Long, isDownloading: Boolean) {
        effectListView?.setDownloading(id, isDownloading)
    }

    private fun updateGiftActionView(view: VideoChatGiftActionView, vm: RtcClientViewModel) {
        // If the gallery is open, re-runs the gift click handler, so the gallery is shown again
        // with options that follow the new female flag. Female users also lose the popular gift
        // slots.
        if (giftGalleryDialog?.isShowing == true) {
            view.performOnGiftClick()
        }

        if (mIsMeFemale) {
            view.popularGift1Visibility { View.GONE }
            view.popularGift2Visibility { View.GONE }
            view.popularGift3Visibility { View.GONE }
        }
    }

    /**
     * Synchronized on the fragment. The gallery takes its categories from appShareData, opens the
     * coin store for buying coins and sends through sendGift. Gift animations are moved to sit
     * above the gallery. The height is read inside the delayed runnable, and the wait is 350 ms
     * while giftGalleryHeight is still 0. Closing the gallery re-centers the animations only when
     * neither dialog is showing.
     */
    @Synchronized
    internal fun showGiftGallery(
        context: Context,
        isFemale: Boolean,
        giftPriceIcon: Int,
        giftPriceTextColor: Int,
        showBuyCoinAction: Boolean,
        showSendAction: Boolean
    ) {
        showGiftGallery(
            context,
            isFemale,
            giftPriceIcon,
            giftPriceTextColor,
            showBuyCoinAction,
            showSendAction,
            {
                mViewModel.appShareData.giftCategories
            }, {
                showCoinStore(it.context)
            }, { model, quantity ->
                sendGift(model, quantity)
            }
        ).setOnDismissListener {
            if (coinStoreDialog?.isShowing != true && giftGalleryDialog?.isShowing != true) {
                correctGiftAnimManagerView({ 0 }, { Gravity.CENTER }, 0)
            }
        }
        correctGiftAnimManagerView(
            { giftGalleryHeight },
            { Gravity.BOTTOM }, if (giftGalleryHeight > 0) 0 else 350
        )
    }

    @Synchronized
    private fun showCoinStore(context: Context) {
        // The balance shown falls back to "0" without a user. Purchases carry the "Gifts Store
        // Popup" analytics payload and go to onBuyProduct.
        val balanceAsString = mViewModel.appSharedPref.userModel?.balanceAsString ?: "0"
        showCoinStore(context, balanceAsString, {
            val userId = mViewModel.appSharedPref.userModel?.id ?: 0L
            val analyticPayload = it.toAnalyticPayload(userId, "Gifts Store Popup")
            onBuyProduct(it, analyticPayload)
        }).setOnDismissListener {
            if (coinStoreDialog?.isShowing != true && giftGalleryDialog?.isShowing != true) {
                correctGiftAnimManagerView({ 0 }, { Gravity.CENTER }, 0)
            }
        }
        // Products are fetched only when the store has no data; getOneTimeProductObserver later
        // fills the list.
        if (!hasData) {
            mViewModel.getOneTimeProduct()
        }
        // Same bottom alignment as the gallery, waiting 350 ms while coinStoreHeight is still 0.
        correctGiftAnimManagerView(
            { coinStoreHeight }, { Gravity.BOTTOM }, if (coinStoreHeight > 0) 0 else 350
        )
    }

    /**
     * Hook for starting a store purchase, with the analytics payload built by the caller. Empty by
     * default.
     */
    open fun onBuyProduct(buyProduct: OneTimeProductModel, payload: AnalyticPayload?) {}

    /**
     * Both lambdas are evaluated inside the delayed runnable, so they see sizes as they are after
     * delay, not at call time.
     */
    private fun correctGiftAnimManagerView(paddingBottom: () -> Int, gravity: () -> Int, delay: Long) {
        giftAnimManagerView?.lnAnimContainer?.let {
            it.postDelayed({
                it.setPadding(it.paddingLeft, it.paddingTop, it.paddingRight, paddingBottom())
                it.gravity = gravity()
            }, delay)
        }
    }

    fun sendGift(
        gift: GiftModel,
        numberOfGift: Int,
        isViaSoftNodges: Boolean = false,
        expectedData: Any? = null
    ) {
        // Female users never send gifts.
        if (mIsMeFemale) return

        val screen = if (mIsVideoChatFragment) "Discover call" else "Private Call"
        // The check uses the total cost, giftAmount × numberOfGift; for example 20 × 3 = 60 coins.
        // When coins are short, the coin store opens and nothing is sent or shown.
        if (checkNotEnoughCoin(gift.giftAmount * numberOfGift, screen, "Gift - ${gift.giftName}"))
            return

        scheduleGiftAnimAndSendToServer(
            gift, numberOfGift, screen, isViaSoftNodges, expectedData
        )
    }

    /**
     * Does no coin check of its own, so callers check first, as sendGift does. The animation and
     * the chat notification are shown locally before the request is made. expectedData defaults to
     * Pair(0, gift.id), which sendGiftObserver unpacks.
     */
    protected fun scheduleGiftAnimAndSendToServer(
        gift: GiftModel,
        numberOfGift: Int,
        screen: String,
        isViaSoftNodges: Boolean = false,
        expectedData: Any? = null
    ) {
        val userModel = mViewModel.appSharedPref.userModel
        val userName = userModel?.getDisplayName() ?: ""
        // This user is the sender and the participant the receiver; receiveGift swaps the two.
        val msg = getString(
            R.string.msg_send_gift,
            userName,
            mParticipantName,
            numberOfGift.toString(),
            gift.name
        )

        scheduleShowGiftAnim(gift, msg, gift.giftThumbUrl)

        sendGift(
            gift,
            numberOfGift,
            mParticipantId,
            screen,
            if (isViaSoftNodges) SendFrom.GIFT_SOFT_NODGES else SendFrom.GIFT_STORE,
            true,
            { },
            expectedData ?: Pair(0, gift.id)
        )
    }

    private fun scheduleShowGiftAnim(
        gift: GiftModel,
        message: String,
        image: String?,
        defaultMessage: String? = null,
        defaultImage: String? = null,
        showAnimNotification: Boolean = false,
        isMessage: Boolean = true
    ) {
        // Returns when the activity is finishing or there is no context, which also skips the chat
        // notification.
        if (isActivityFinishing()) return
        val ctx = context ?: return

        val isAnim = gift.isAnim

        // Frame paths and audio are looked up only for animated gifts and gifts with audio
        // respectively; otherwise both stay null.
        val imagePaths = if (isAnim) {
            AnimDownloadManager.getAnimPathsById(
                ctx, gift.id.toString(), gift.extension.animFrames
            )
        } else null

        val audioUri = if (gift.hasAudio) {
            AnimDownloadManager.getAnimAudioById(ctx, gift.id.toString())
        } else null

        try {
            // Frames present: play the sequence. Animated gift without frames but with default
            // text and image: use those. Otherwise a plain message is shown, unless
            // showAnimNotification is set. Example: a received animated gift with missing frames
            // shows its thumbnail and default text; a sent one falls through to the plain message.
            if (isAnim && imagePaths != null && imagePaths.isNotEmpty()) {
                val sislad = VideoChatAnimManagerView.SequenceImageAnimData(
                    imagePaths,
                    gift.extension.animWidth,
                    gift.extension.animHeight,
                    gift.extension.animDurationPerFrame,
                    gift.extension.isFullScreen,
                    showAnimNotification,
                    audioUri,
                    message,
                    image
                )
                giftAnimManagerView?.add(sislad)
            } else if (isAnim && defaultMessage != null && defaultImage != null) {
                giftAnimManagerView?.add(defaultMessage, defaultImage)
            } else if (!showAnimNotification) {
                giftAnimManagerView?.add(message, image)
            }
        } finally {
            // The chat notification is added even when showing the animation fails
            if (isMessage) {
                // For animated gifts that come with a default image, which is the received case,
                // the chat shows the thumbnail instead of the avatar.
                val notificationImage = if (isAnim && defaultImage != null) defaultImage else image
                addSuggestion(SuggestionModel.createReceivingGiftNotification(message, notificationImage ?: ""))
            }
        }
    }

    private fun receiveGift(rtcGiftModel: RtcGiftModel) {
        // Gifts that are not found locally are ignored.
        mViewModel.appShareData.findGift(rtcGiftModel.categoryId, rtcGiftModel.id)?.let {
            val userModel = mViewModel.appSharedPref.userModel
            val userName = userModel?.getDisplayName() ?: ""
            val msg = getString(
                R.string.msg_send_gift, mParticipantName, userName,
                rtcGiftModel.quantity.toString(), it.name
            )
            val isAnim = it.isAnim
            // Animated gifts are announced with the participant's avatar; others use the gift's
            // image.
            val image = if (isAnim) mSearchFriendModel?.user?.avatarUrl
                ?: "" else it.giftImageUrl
            scheduleShowGiftAnim(it, msg, image, msg, it.giftThumbUrl, isAnim)
            // Received gifts always report success, with viewId 0.
            onSendOrReceiveGiftResult(0, it.id, true)

            if (mIsMeFemale) {
                // Only female users are credited, with gemsValue × quantity gems locally; for
                // example 10 × 2 = 20.
                mViewModel.appSharedPref.plusGemLocally(it.gemsValue * rtcGiftModel.quantity)
            }
        }
    }

    private fun getPopularGift(participantId: Long) {
        mViewModel.getPopularGift(participantId)
    }

    internal fun showChatSuggestion() {
        // Returns when suggestions are disabled or the list is already showing. Otherwise the list
        // is shown, then filled on the view's next frame.
        if (!isSuggestionEnabled) return
        if (mIsSuggestionListShowing) return

        val sugggestions = mViewModel.appShareData.getSuggestionList(
            mIsMeFemale,
            mParticipant?.isVerifiedFemale ?: false
        )

        showChatSuggestion(sugggestions)

        suggestionView?.let { view ->
            view.post {
                view.visibility = View.VISIBLE
                val adapter = view.adapter
                if (adapter is ChatSuggestionAdapter) {
                    adapter.setData(mViewModel.appShareData.getSuggestionList(mIsMeFemale, mIsParticipantFemale), true)
                }
            }
        }
    }

    private fun canSendSuggestion(model: SuggestionModel): Boolean {
        val isParticipantStranger = mParticipant?.isStranger ?: true

        // Refused when suggestions are disabled, or when it is an add-friend request and the
        // participant is no longer a stranger.
        if (!isSuggestionEnabled || !isParticipantStranger && (model.isRequestAddFriend)) return false

        val screen = if (mIsVideoChatFragment) "Discover call" else "Private Call"

        val userModel = mViewModel.appSharedPref.userModel
        val myId = userModel?.id?.toString() ?: "-1"

        // Suggestions authored by someone else pass. This user's own non-friend suggestions pass
        // too. This user's own add-friend request also needs enough coins, and a shortage opens
        // the coin store. Without a stored user the id compared is "-1".
        return (!model.isMyMessage(myId) ||
                (!model.isRequestAddFriend ||
                        !checkNotEnoughCoin(model.addFriendCoin, screen, "Add Friend")))
    }

    private fun receiveSuggestion(rtcSuggestionModel: RtcSuggestionModel) {
        val myUserModel = mViewModel.appSharedPref.userModel

        // Matches the received id against the translated list for this pair of genders. Ids that
        // are not found are dropped.
        val translatedSuggestionList = mViewModel.appShareData.getTranslatedSuggestionList(mIsMeFemale, mIsParticipantFemale)

        val suggestionModel =
            translatedSuggestionList.find { it.id == rtcSuggestionModel.id }

        // The rebuilt suggestion is attributed to the participant's id and name. Add-friend
        // requests carry the product's price and gems, 0 when the product is missing.
        val newSuggestionModel = suggestionModel?.let {
            if (suggestionModel.isRequestAddFriend) {
                val addFriendProduct = mViewModel.appShareData.addFriendInternalProduct
                it.cloneSuggestion(
                    mParticipantId,
                    mParticipantName,
                    myUserModel?.avatarUrl ?: "",
                    mIsMeFemale,
                    addFriendProduct?.priceAsInt ?: 0,
                    addFriendProduct?.gemsValue ?: 0
                )
            } else {
                it.cloneSuggestion(
                    mParticipantId,
                    mParticipantName,
                    myUserModel?.avatarUrl ?: "",
                    mIsMeFemale
                )
            }
        }
        newSuggestionModel?.let {
            addSuggestion(it)
        }
    }

    protected open fun onSentFriendRequest() {}

    protected fun becomeFriend(friendStatus: Int) {
        // Writes the status onto the participant, if there is one, and always refreshes the list.
        mParticipant?.friendStatus = friendStatus

        // Statuses 3, 4, 5 and 6 also remove every AcceptFriendSuggestion entry.
        if (friendStatus == 3 || friendStatus == 4 || friendStatus == 5 || friendStatus == 6) {
            removeByMessageType(AcceptFriendSuggestion)
        }
        refreshSuggestionList()
    }

    private fun receiveTextMessage(message: Message) {
        val sender: User = message.sender
        val senderId = sender.entityID
        val participant = mParticipant
        val participantName = mParticipantName

        // Only messages from the current participant, matched by id against the sender's entity id
        // as a string, are shown, using their translated text.
        if (participant != null && participant.id.toString() == senderId) {
            addTextMessage(
                SingleMessageModel(
                    message,
                    participantName,
                    participant.id,
                    participant.avatarUrl,
                    participant.isVerifiedFemale,
                    ChatSDKUtil.getTranslatedText(message)
                )
            )
        }
    }

    private fun sendTextMessage(text: String, sender: UserModel, screen: String) {
        // The base sender hands the created Message to this callback, which shows it locally with
        // the text as typed.
        sendTextMessage(text, screen) {
            val singleMessageModel = SingleMessageModel(
                it,
                sender.getDisplayName(),
                sender.id,
                sender.avatarUrl,
                sender.isVerifiedFemale,
                text
            )

            addTextMessage(singleMessageModel)
        }
    }

    private fun showEntranceEffect(effectList: ArrayList<Triple<GiftModel, Boolean, UserModel>>) {
        if (isActivityFinishing()) return
        val ctx = context ?: return

        // Entries are queued in list order. Only animated effects whose frames are on disk are
        // queued; the others are skipped.
        effectList.forEach { data ->
            val gift = data.first
            val isSoftNodges = data.second
            val userModel = data.third

            val imagePaths = if (gift.isAnim) {
                AnimDownloadManager.getAnimPathsById(
                    ctx, gift.id.toString(), gift.extension.animFrames
                )
            } else null

            val audioUri = if (gift.hasAudio) {
                AnimDownloadManager.getAnimAudioById(ctx, gift.id.toString())
            } else null

            if (gift.isAnim && imagePaths != null && imagePaths.isNotEmpty()) {
                // With no stored user, the method returns entirely and skips the remaining
                // entries.
                val myUserModel = mViewModel.appSharedPref.userModel ?: return
                // Other users are named as isFriend() decides; this user is shown with the default
                // display name.
                val msg = if (myUserModel.id != userModel.id) {

                    getString(
                        R.string.msg_has_just_entered_with_a_car,
                        userModel.getDisplayName(isFriend()),
                        gift.name
                    )
                } else {
                    getString(
                        R.string.msg_has_just_entered_with_a_car,
                        userModel.getDisplayName(),
                        gift.name
                    )
                }
                val sislad = VideoChatAnimManagerView.EntranceEffectSequenceImageAnimData(
                    imagePaths,
                    gift.extension.animWidth,
                    gift.extension.animHeight,
                    gift.extension.animDurationPerFrame,
                    gift.extension.isFullScreen,
                    false,
                    audioUri,
                    msg,
                    "",
                    isSoftNodges,
                    gift.id,
                    true,
                    userModel.avatarUrl,
                    userModel.extension.image,
                    userModel.extension.level,
                    gift.extension.softNodgesSavePercent
                )
                giftAnimManagerView?.add(sislad)
            }
        }
    }

    /**
     * Acts only on entrance-effect data flagged isSoftNodges, with a stored user and a known
     * entrance effect for its gift id. The dialog reads the coin balance live and buys through
     * buyEntranceEffect. Another callback records a failed coin purchase and opens the property
     * coin offer when one exists.
     */
    private fun showSoftNodgesPropertiesDialog(
        ctx: Context,
        sequenceImageAnimData: VideoChatAnimManagerView.SequenceImageAnimData
    ) {
        if (sequenceImageAnimData is VideoChatAnimManagerView.EntranceEffectSequenceImageAnimData) {
            if (sequenceImageAnimData.isSoftNodges) {
                val userModel = mViewModel.appSharedPref.userModel

                userModel?.let { um ->
                    val userName = um.getDisplayName()
                    mViewModel.appShareData.findEntranceEffect(sequenceImageAnimData.giftId)
                        ?.let { giftModel ->
                            showSoftNodgesProperty(ctx,
                                sequenceImageAnimData,
                                userName,
                                sequenceImageAnimData.softNodgesSavePercent,
                                { mViewModel.appSharedPref.userModel?.coinAmount ?: 0L },
                                giftModel, {
                                    val screen = if (mIsVideoChatFragment) "Discover call" else "Private Call"
                                    mViewModel.buyEntranceEffect(giftModel, giftModel.product, screen)
                                }, {
                                    val screen = if (mIsVideoChatFragment) "Discover call" else "Private Call"
                                    IAPAnalytic.trackProductPurchaseFailed(
                                        screen,
                                        "IAP",
                                        "Property - ${giftModel.giftName}",
                                        giftModel.giftAmount.toFloat(),
                                        "Coins",
                                        true
                                    )
                                    mViewModel.appShareData.softNodgesPropertyOffer?.let { propertyOffer ->
                                        showSoftNodgesPropertyCoinOffer(ctx, propertyOffer)
                                    }
                                }, { }, {
                                    if (mIsVideoChatFragment) {
                                        VCAnalytic.trackPropertyNodgesReactInDiscover(giftModel.giftId, false)
                                    } else {
                                        VCAnalytic.trackPropertyNodgesReactInPrivateCall(giftModel.giftId, false)
                                    }
                                }
                            )
                        }
                }
            }
        }
    }

    /**
     * The buy action starts onBuyProduct labelled "Coins Packages Popup" and closes the offer
     * dialog.
     */
    private fun showSoftNodgesPropertyCoinOffer(context: Context, opm: OneTimeProductModel) {
        showSoftNodgesCoinOffer(
            context, SoftNodges.Type.PROPERTY, getString(
                R.string.msg_soft_nodges_dlg_top_description,
                mViewModel.appSharedPref.userModel?.getDisplayName()
            ), opm, { _, it ->
                val userId = mViewModel.appSharedPref.userModel?.id ?: 0L
                val analyticPayload = it.toAnalyticPayload(userId, "Coins Packages Popup")
                onBuyProduct(it, analyticPayload)

                dismissCoinOfferDialog()
            }, { }
        )
    }

    /**
     * participantConnected calls this about one second after the combined entrance-effect time,
     * and only if the call is still connecting.
     */
    protected open fun onEntranceEffectEnded() {
    }

    /**
     * Any broadcast on the registered action ends the call through onForceEndCall.
     */
    private val mForceEndCallReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            onForceEndCall()
        }
    }

    private fun registerForceEndCallReceiver() {
        context?.run {
            // The action name is built by StringUtils.formatReceiverAction from the context and a
            // fixed suffix, so senders must use the same helper.
            val receiverAction = StringUtils.formatReceiverAction(this, "RECEIVER_FORCE_END_CALL")
            registerReceiver(mForceEndCallReceiver, IntentFilter(receiverAction))
        }
    }

    private fun unregisterForceEndCallReceiver() {
        // Errors are swallowed, such as the IllegalArgumentException thrown when the receiver was
        // never registered.
        try {
            context?.unregisterReceiver(mForceEndCallReceiver)
        } catch (e: Exception) {
        }
    }

    /**
     * Called for force-end broadcasts and for the go-back button. Empty by default.
     */
    open fun onForceEndCall() {
    }

    private fun checkNotEnoughCoin(cost: Int, screen: String, pkgName: String): Boolean {
        // When coins are short, a toast appears and the coin store opens; with no context only
        // true is returned.
        if (isNotEnoughCoin(cost, screen, pkgName)) {
            context?.let {
                val msg = it.getString(R.string.msg_you_do_not_enough_coin)
                MessageUtils.showToast(it, msg)
                showCoinStore(it)
            }
            return true
        }
        return false
    }

    fun isNotEnoughCoin(cost: Int, screen: String, pkgName: String): Boolean {
        // Users who use features for free are never short of coins.
        val isFree = mViewModel.appSharedPref.userModel?.isUsedFeaturesFree ?: false
        if (isFree) return false

        val coin = mViewModel.appSharedPref.userModel?.coinAmount ?: 0L
        // Without a user the balance counts as 0. Example: 50 coins against a cost of 60 is short
        // and records a failed purchase.
        val result = coin < cost
        if (result) IAPAnalytic.trackProductPurchaseFailed(screen, "IAP", pkgName, cost.toFloat(), "Coins", true)
        return result
    }

    /**
     * Reports a gift result with viewId 0 for default sends and for received gifts. Empty by
     * default.
     */
    protected open fun onSendOrReceiveGiftResult(viewId: Int, giftId: Long, isSuccess: Boolean) {
    }

    protected open fun onParticipantConnected(participantGender: Gender) {
    }

    /**
     * Runs when the remote side joins. It resumes the camera if allowed, joins the chat thread,
     * notifies the subclass with the participant's gender, queues entrance effects and schedules
     * onEntranceEffectEnded. For non-female users it also starts the soft-nodges gift view.
     */
    internal fun participantConnected() {
        if (mCanResumeCamera) mViewModel.resumeCamera()
        // Both sides join the call's chat thread, named after the room: gifts, suggestions and text.
        mSearchFriendModel?.let { mViewModel.joinOrCreateThread(it.uniqueName, listOf(UserWrapper(it.user.id.toString()).model), ThreadType.Snap) }

        onParticipantConnected(mParticipantGender)

        val effectList = arrayListOf<Triple<GiftModel, Boolean, UserModel>>()
        val userModel = mViewModel.appSharedPref.userModel
        var effectDuration = 0L

        // With isShowPropertyNodge set, a random entrance effect is picked among those costing at
        // most the balance plus the offer's coin count, or maxSoftNodgesPropertyCoin without an
        // offer; for example 200 + 500 allows up to 700. When none qualify, random() throws
        // NoSuchElementException and no effect is added.
        if (mSearchFriendModel?.isShowPropertyNodge == true && userModel != null) {
            val numberOfCoin = mViewModel.appShareData.softNodgesPropertyOffer?.numberOfCoin
                ?: mViewModel.appSharedPref.maxSoftNodgesPropertyCoin
            try {
                val gift = mViewModel.appShareData.findEntranceEffects {
                    it.giftAmount <= userModel.coinAmount + numberOfCoin
                }.random()
                effectList.add(Triple(gift, true, userModel))
                effectDuration += (gift.extension.animDurationPerFrame * gift.extension.animFrames)
            } catch (e: NoSuchElementException) {
            }
        } else if (userModel != null && userModel.hasEntranceEffect) {
            val gift =
                mViewModel.appShareData.findEntranceEffect(userModel.entranceEffectId)
            gift?.let {
                effectList.add(Triple(it, false, userModel))
                effectDuration += (it.extension.animDurationPerFrame * it.extension.animFrames)
            }
        }

        mParticipant?.let { user ->
            if (user.hasEntranceEffect) {
                val gift =
                    mViewModel.appShareData.findEntranceEffect(user.entranceEffectId)
                gift?.let {
                    // The participant's effect goes to the front of the list.
                    effectList.add(0, Triple(it, false, user))
                    effectDuration += (it.extension.animDurationPerFrame * it.extension.animFrames)
                }
            }
        }

        if (userModel != null && userModel.hasEntranceEffect) {
            // Sorted by descending giftAmount only when this user has an entrance effect;
            // otherwise the participant's effect stays first.
            effectList.sortByDescending { it.first.giftAmount }
        }

        if (effectList.isNotEmpty()) showEntranceEffect(effectList)

        // The wait is the sum of per-frame time × frames for each effect plus 1000, taken as
        // milliseconds. For example 40 × 50 = 2000 gives 3000 ms. The runnable skips mHandler's
        // callback and survives reset().
        mHandler.postDelayed({
            if (isConnecting) onEntranceEffectEnded()
        }, effectDuration + 1000)

        if (!mIsMeFemale) {
            val effectListLength = effectList.size
            // The value handed to play grows with the number of queued effects: none gives 3000,
            // one gives 6000, and two or more give 10000.
            val delay = if (effectListLength == 0) 3000L
            else if (effectListLength == 1) 6000L
            else 10000L
            softNodgesGiftView?.play(
                { mSoftNodgesGiftGiftList },
                { userModel?.avatarUrl ?: "" },
                {
                    val name = userModel?.getDisplayName() ?: ""
                    getString(R.string.lb_hey_someone, name)
                }, { mParticipantName }, { delay }
            )
        }
    }

    private fun startAudioSwitch() {
        // Starts with a listener that ignores device changes, then activates the preferred device
        // from mPreferences.
        mAudioSwitch.start { _, _ -> }
        mAudioSwitch.activate()
    }

    private fun stopAudioSwitch() {
        // Any error from stop is ignored.
        try {
            mAudioSwitch.stop()
        } catch (e: Exception) {
        }
    }

    /**
     * Called from the color filter button when appShareData has no cached effects.
     */
    abstract fun onGetEffectList()

    /**
     * Receives the effect tapped in effectListView.
     */
    abstract fun onSelectEffect(effectModel: EffectModel)

    class GiftViewHolder(val v: GiftView) : GiftGalleryView.GiftViewHolder(v) {
        // Forwards the gallery's selection state to the GiftView.
        override fun setSelected(isSelected: Boolean) {
            v.setSelected(isSelected)
        }
    }

    class CoinViewHolder(val v: CoinStoreItemView) : CoinStoreListView.CoinViewHolder(v)
}
