/*
 * Runs the random video chat screen: a searching overlay while waiting for a match, then the call
 * view with chat, gifts, effects and an optional session timer. The host activity supplies the
 * view model through OnFragmentInteractionListener. onSearchNextFriend starts a server search, and
 * the search observers connect the match. onParticipantConnected marks the room COMPLETED, while
 * leaving or searching again marks it ENDED and drops mSearchFriendModel. A Handler on mHandler
 * runs two delayed jobs: rotating the search text and widening the gender filter for verified
 * males. Dialogs share one slot, mBaseDialog, and most UI lookups go through requireView, so they
 * must run while the view exists.
 */
package com.pririlin.moco360.main.discover.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.pririlin.moco360.R
import com.pririlin.moco360.analytic.AnalyticPayload
import com.pririlin.moco360.analytic.IAPAnalytic
import com.pririlin.moco360.analytic.UserAnalytic
import com.pririlin.moco360.analytic.VCAnalytic
import com.pririlin.moco360.base.model.AppVerifyGender
import com.pririlin.moco360.base.model.DeviceUtils
import com.pririlin.moco360.base.model.Gender
import com.pririlin.moco360.base.model.ImageUtils
import com.pririlin.moco360.base.model.Logger
import com.pririlin.moco360.base.model.MessageUtils
import com.pririlin.moco360.base.model.RemoteConfig
import com.pririlin.moco360.base.model.ResponseModel
import com.pririlin.moco360.base.model.UserModel
import com.pririlin.moco360.base.model.WrapperResponseModel
import com.pririlin.moco360.base.view.Moco360Application
import com.pririlin.moco360.base.view.NotInteractionDialog
import com.pririlin.moco360.base.view.ReportDialog
import com.pririlin.moco360.base.view.ToolbarView
import com.pririlin.moco360.base.viewmodel.BaseViewModel
import com.pririlin.moco360.main.discover.model.DailyTaskModel
import com.pririlin.moco360.main.discover.model.EffectModel
import com.pririlin.moco360.main.discover.model.InternalProductModel
import com.pririlin.moco360.main.discover.model.RoomState
import com.pririlin.moco360.main.discover.model.SearchFriendModel
import com.pririlin.moco360.main.discover.view.mixin.SessionTimer
import com.pririlin.moco360.main.discover.view.mixin.SessionTimerImpl
import com.pririlin.moco360.main.discover.view.mixin.SoftNodges
import com.pririlin.moco360.main.discover.viewmodel.DirectVideoChatViewModel
import com.pririlin.moco360.main.discover.viewmodel.VideoChatViewModel
import com.pririlin.moco360.main.message.view.InputMessageView
import com.pririlin.moco360.store.model.OneTimeProductModel
import com.pririlin.moco360.store.model.SubscriptionProductModel
import com.pririlin.moco360.store.view.AddFriendConfirmationDialog

import de.hdodenhof.circleimageview.CircleImageView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlin.random.Random

/**
 * The SessionTimer interface is implemented by delegating to a SessionTimerImpl made for each
 * fragment instance. Lifecycle order matters: onAttach sets mListener, onViewCreated wires
 * messages, observers, views, the timer and subscriptions, onDestroyView disposes subscriptions
 * and handler messages, and onDestroy cancels any pending search.
 */
class VideoChatFragment : BaseVideoChatFragment(), SessionTimer by SessionTimerImpl() {
    /**
     * Set in onAttach and cleared in onDetach; every call through it is null-safe, so calls made
     * after detach do nothing.
     */
    var mListener: OnFragmentInteractionListener? = null

    /**
     * The current match; its id, user id and sid go to cancelSearchFriendForVideoChat and to the
     * add-friend and report actions. It is cleared when the room is reported ENDED and when a
     * search is cancelled.
     */
    var mSearchFriendModel: SearchFriendModel? = null

    /**
     * Guards onSearchNextFriend against starting a second search while one is running;
     * searchNextFriend() and goToMainFragment reset it to false. The setter writes isInVideoChat
     * only when the new value is true, so setting false leaves the shared flag untouched.
     */
    var mIsSearchingFriend = false
        set(value) {
            field = value
            if (value) {
                mListener?.getViewModel()?.appSharedPref?.isInVideoChat = value
            }
        }
    /**
     * Set through searchNextFriend(Boolean) and disconnectChannel(Boolean). While true,
     * onSearchNextFriend returns at once, type 11 notifications are ignored and userNotInteraction
     * shows no dialog.
     */
    var mIsAdShowing = false

    override val mIsVideoChatFragment: Boolean = true

    /**
     * Capacity four matches the four strings added by loadMessageList; updateSearchMessage cycles
     * through them by index.
     */
    private val mMessageList = ArrayList<String>(4)

    /**
     * Last duration reported by onUpdateDuration. It is sent with the ENDED room state, then reset
     * to 0 by updateVideoChat, and set to 0 again when a participant connects.
     */
    private var mDuration: Long = 0L

    /**
     * Handler(Callback) binds to the looper of the thread that constructs the fragment. The
     * callback returns true only for a message it handled. onDestroyView removes every pending
     * message, so no delayed job touches requireView after the view is gone.
     */
    val mHandler = Handler(Handler.Callback { msg ->
        when (msg.what) {
            // arg1 holds the index of the search text to show next.
            WHAT_UPDATE_SEARCH_MESSAGE -> {
                updateSearchMessage(msg.arg1)
                true
            }

            WHAT_SHOW_CHANGE_SEARCHING_FRIEND_FILTER -> {
                // Returning false leaves the message unhandled when the free female section is off
                // or the activity is finishing.
                if (!RemoteConfig.isFreeFemaleSectionEnabled || isActivityFinishing()) {
                    false
                } else {
                    requireView().findViewById<View>(R.id.iSearchingForFriend)
                        ?.findViewById<TextView>(R.id.tvChangeGenderSetting)
                        ?.visibility = View.VISIBLE

                    // Switching the saved gender to BOTH before asking for the next search means
                    // that search runs with BOTH. isFree also treats BOTH as free. The restart is
                    // skipped while the idle dialog is up.
                    mViewModel.appSharedPref.updateSetting(Gender.BOTH)
                    if (!mIsNotInteractionDialogShowing) {
                        askParentForSearchingNextFriend()
                    }
                    true
                }
            }

            else -> false
        }
    })

    /**
     * Created only for verified males when the free female section is on. onDestroyView disposes
     * it but keeps the reference, and initCompositeDisposable replaces it once it is disposed.
     */
    var mCompositeDisposable: CompositeDisposable? = null

    /**
     * Single slot shared by the add-friend confirmation and the report dialog. Each show path
     * returns early while one is showing, and the dismiss listener clears the slot. isLocked
     * reports true while it shows.
     */
    var mBaseDialog: AppCompatDialog? = null
    /**
     * Idle warning dialog; null whenever none is showing, because its dismiss listener clears the
     * field.
     */
    private var mNotInteractionDialog: NotInteractionDialog? = null

    /**
     * Created in initViewModel only when needVerifyGender is true; onWaitingForFriendVideo starts
     * and stops its capture, and onVerifyGenderEnough sets it back to null.
     */
    private var mAppVerifyGender: AppVerifyGender? = null

    /**
     * Computed once from VideoChatFragmentChangeSettingGenderDelay on first use, then used as the
     * delay of the gender filter message.
     */
    private val mChangeSettingGenderDelay: Long by lazy { changeSettingGenderDelay().toLong() }

    // Session timer is off for verified female users
    private val mIsSessionTimerEnabled: Boolean by lazy {
        val userModel = mViewModel.appSharedPref.userModel
        // A missing user model counts as not a verified female, so the timer then depends on the
        // remote config flag alone. Being lazy, the value is fixed for the life of the fragment.
        val isNotVerifiedFemale = !(userModel != null && userModel.isVerifiedFemale)
        RemoteConfig.isSessionTimerEnabled && isNotVerifiedFemale
    }

    override fun getScreenName(): String? =
        null

    /**
     * True only while the idle dialog exists and is on screen; it blocks new searches and
     * notification-driven calls.
     */
    val mIsNotInteractionDialogShowing: Boolean
        get() = mNotInteractionDialog != null && mNotInteractionDialog!!.isShowing

    /**
     * Each read builds a new list of three URLs with random ids in the range 0 until totalGirl, so
     * repeats are possible. A configured total of 0 or less falls back to 100, which gives ids 0
     * to 99.
     */
    internal val mGirlList: List<String>
        get() {
            val baseUrl = RemoteConfig.outOfCoinGirlImageBaseUrl
            val totalGirlConfig = RemoteConfig.outOfCoinTotalGirlImageAsInt
            val totalGirl = if (totalGirlConfig > 0)
                totalGirlConfig else 100

            val result = ArrayList<String>(3)
            for (i in 0 until 3) {
                val girlImageId = Random.nextInt(0, totalGirl)
                result.add("$baseUrl/girl-${girlImageId}.jpg")
            }

            return result
        }

    /**
     * Throws if the host does not implement OnFragmentInteractionListener; the notification
     * receiver registered here is unregistered in onDetach.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) mListener = context else throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")

        registerReceivedNotificationReceiver()
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null

        unregisterReceivedNotificationReceiver()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_video_chat, container, false)
    }

    /**
     * loadMessageList must run before initView. initView calls updateParticipantInfo(null, null),
     * which posts updateSearchMessage(0), and an empty list would only reschedule index 0 without
     * showing text. initViewModel also runs first so mAppVerifyGender exists before any waiting
     * state changes.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        loadMessageList()
        initViewModel()
        initView()
        if (mIsSessionTimerEnabled)
            // Timer views and callbacks are wired only when the timer is enabled; the other
            // timer-related methods check the same flag before acting.
            initSessionTimer(
                activity!!,
                requireView().findViewById(R.id.stTimer),
                requireView().findViewById(R.id.bvBlur),
                requireView().findViewById(R.id.ootTimer),
                mViewModel,
                ::onSessionTimerVisibilityChanged
            )

        initSubscriber()
    }

    /**
     * Disposing here and clearing every handler message stops late callbacks from calling
     * requireView on a destroyed view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        disposeSubscriber()

        mHandler.removeCallbacksAndMessages(null)
    }

    override fun onResume() {
        super.onResume()
        onUpdateCoin()
    }

    override fun onDestroy() {
        // Tells the server the pending search is over before the fragment goes away, then clears
        // the match.
        cancelSearch()

        super.onDestroy()
    }

    /**
     * Falls back to "0" and the default coin icon when no user is stored, and returns early once
     * the fragment has no context.
     */
    override fun onUpdateCoin() {
        super.onUpdateCoin()

        val context = context ?: return
        val userModel = mViewModel.appSharedPref.userModel
        val coin = userModel?.balanceAsString ?: "0"
        val icon = ContextCompat.getDrawable(
            context,
            userModel?.balanceIcon ?: R.drawable.ic_top_bar_coins
        )

        requireView().findViewById<View>(R.id.iSearchingForFriend)
            ?.findViewById<ToolbarView>(R.id.tbTopBar)
            ?.run {
                tvCoinsNumber.text = coin
                ivCoins.setImageDrawable(icon)
                visibility = View.VISIBLE
            }
    }

    /**
     * Swaps the mic icon between the on and off drawables to match the mute state.
     */
    override fun onMicrophoneMute(isMicrophoneMute: Boolean) {
        requireView().findViewById<VideoChatBottomActionView>(R.id.bavBottomAction)
            ?.ivMic
            ?.run {
                setImageDrawable(
                    if (isMicrophoneMute) {
                        AppCompatResources.getDrawable(context, R.drawable.ic_video_chat_mic_off)
                    } else {
                        AppCompatResources.getDrawable(context, R.drawable.ic_video_chat_mic)
                    }
                )
            }
    }

    /**
     * Dialogs are dismissed first, then the back button is clicked in code so the same path runs
     * as a user tap: filter callback removed, search cancelled, avatar reset and return to the
     * main fragment.
     */
    override fun onForceEndCall() {
        forceDismissAllDialog()

        requireView().findViewById<View>(R.id.iSearchingForFriend)
            ?.findViewById<Button>(R.id.btnBack)
            ?.performClick()
    }

    /**
     * These container getters query the view on each access, so they throw through requireView if
     * used after onDestroyView.
     */
    override val parentLocalContainer: ViewGroup get() {
        return requireView().findViewById(R.id.flLocalParticipant)
    }

    override val localContainer: ViewGroup get() {
        return requireView().findViewById(R.id.flLocalContainer)
    }

    override val remoteContainer: ViewGroup get() {
        return requireView().findViewById(R.id.flRemoteContainer)
    }

    override val coverVideoView: View get() {
        return requireView().findViewById(R.id.vCoverVideo)
    }

    /**
     * True while an add-friend or report dialog is showing or the host reports a purchase in
     * progress.
     */
    override fun isLocked(): Boolean {
        return (mBaseDialog?.isShowing == true || mListener?.onBuyingProduct() == true)
    }

    /**
     * The reason is not used; any failure dismisses dialogs and asks the host for the next match.
     */
    override fun onCannotConnectChannel(reason: BaseVideoChatFragment.Reason) {
        forceDismissAllDialog()
        askParentForSearchingNextFriend()
    }

    /**
     * The guards run in order. An ad or the idle dialog blocks everything, the pending filter
     * switch is dropped even when a search is already running, and only then does
     * mIsSearchingFriend stop a duplicate search. The previous match is reported ENDED with its
     * last duration before the new search starts.
     */
    override fun onSearchNextFriend() {
        if (mIsAdShowing || this.mIsNotInteractionDialogShowing) return

        removeShowChangeGenderFilterCallback()
        if (mIsSearchingFriend) return

        onWaitingForFriendVideo(true)
        mIsSearchingFriend = true
        updateVideoChat(RoomState.ENDED, mDuration)

        if (!mIsAdShowing) {
            val viewModel = mListener?.getViewModel() ?: return

            val isVerifyMale = viewModel.appSharedPref.userModel?.isVerifiedMale ?: false
            val gender = viewModel.appSharedPref.setting.settingGender.value
            val regionId = viewModel.appSharedPref.setting.settingRegional?.id
            val deviceId = DeviceUtils.getDeviceId(Moco360Application.app)
            // The screen is logged under the searching fragment's name, since the overlay is
            // showing while the search runs.
            setCurrentScreen(
                activity,
                "Discover search",
                SearchingForFriendFragment::class.java.simpleName
            )

            // Resetting the avatar and hiding the participant info also restarts the rotating
            // search text from index 0.
            loadParticipantAvatar(R.drawable.ic_edit_photo_place_holder)
            updateSearchParticipantView(null)

            viewModel.searchFriendForVideoChat(
                gender,
                regionId,
                null,
                deviceId,
                mSearchFriendModel?.id,
                mSearchFriendModel?.user?.id,
                mSearchFriendModel?.sid
            )

            // Verified males searching for females get the gender filter change after a delay
            if (RemoteConfig.isFreeFemaleSectionEnabled
                && isVerifyMale
                && gender == Gender.FEMALE.value
            ) {
                // The delayed switch to BOTH is cancelled when a participant connects, on the next
                // search, on the back button and on leaving the chat.
                mHandler.sendEmptyMessageDelayed(
                    WHAT_SHOW_CHANGE_SEARCHING_FRIEND_FILTER,
                    mChangeSettingGenderDelay
                )
            }
        }
    }

    /**
     * On failure, failed joins are counted, with female matches counted again separately, and the
     * host is asked for another match.
     */
    override fun onConnectChannelResult(isSuccess: Boolean, isParticipantFemale: Boolean) {
        if (isSuccess) {
            setCurrentScreen(activity, "Discover call", this::class.java.simpleName)
        } else {
            UserAnalytic.increaseFailedJoinToRoom()
            if (isParticipantFemale)
                UserAnalytic.increaseFemaleMatchFailedJoinToRoom()

            askParentForSearchingNextFriend()
        }
    }

    override fun onWaitingForFriendVideo(isWaiting: Boolean) {
        // The searching overlay is shown while waiting and hidden once the friend's video arrives.
        setSearchingFriendVisibility(if (isWaiting) View.VISIBLE else View.GONE)

        val appVerifyGender = mAppVerifyGender
        val needVerifyGender = mListener?.getViewModel()?.appShareData?.needVerifyGender
        // Gender verification captures only while the call video is visible: showing the waiting
        // overlay stops capture, hiding it starts capture.
        if (needVerifyGender == true && appVerifyGender != null) {
            if (isWaiting) {
                appVerifyGender.stopCapture()
                Logger.d("VideoChatFragment -> AppVerifyGender Stop capture")
            } else {
                appVerifyGender.startCapture()
                Logger.d("VideoChatFragment -> AppVerifyGender Start capture")
            }
        }
    }

    override fun onSwitchCamera() {
        mListener?.onSwitchCamera()
    }

    /**
     * The pending filter switch is removed, the room is reported COMPLETED with duration 0,
     * history is flagged for reload and the session timer is reset before the analytics below run.
     */
    override fun onParticipantConnected(participantGender: Gender) {
        removeShowChangeGenderFilterCallback()

        mDuration = 0
        updateVideoChat(RoomState.COMPLETED, 0)
        mViewModel.appShareData.needReloadVideoChatHistory = true
        resetSessionTimerInternal()

        val isUsedFeaturesFree = mViewModel.appSharedPref.userModel?.isUsedFeaturesFree ?: false
        val setting = mViewModel.appSharedPref.setting.settingGender
        // Decides whether this call is tracked as "Free" or "Paid"; paid calls are also counted as
        // paid gender calls.
        val free = isFree(isUsedFeaturesFree, setting)
        if (!free) {
            VCAnalytic.trackPaidGenderInDiscoverCall()
        }
        val callType = if (free) "Free" else "Paid"
        when (participantGender) {
            Gender.MALE -> VCAnalytic.trackStartFirstMaleSessionOfTheDay(callType)
            Gender.FEMALE -> {
                UserAnalytic.increaseFemaleMatchSuccessfulJoinToRoom()
                VCAnalytic.trackStartFirstFemaleSessionOfTheDay(callType)
            }

            else -> {}
        }

        val price = mViewModel.appShareData.genderInternalProduct?.price ?: 0f
        // A purchase is tracked only for a paid call with a positive price and a gender filter
        // other than BOTH. Example: filter FEMALE, not free, price 5 records "Filter Gender
        // Female" at 5 coins.
        if (callType == "Paid" && price > 0 && setting != Gender.BOTH) {
            val packageName = if (setting == Gender.FEMALE) "Filter Gender Female" else "Filter Gender Male"
            IAPAnalytic.trackProductPurchaseSuccessful(
                "Discover call",
                "IAP",
                packageName,
                price,
                "Coins"
            )
        }
    }

    /**
     * Returns true for users marked free or a BOTH filter. With the free female section off it
     * returns false. Otherwise only a FEMALE filter with at least one available daily task is
     * free, for example FEMALE with 2 available gives true, and MALE gives false whatever tasks
     * remain. A missing daily task counts as 0.
     */
    internal fun isFree(isUsedFeaturesFree: Boolean, gender: Gender): Boolean {
        return if (isUsedFeaturesFree || gender == Gender.BOTH)
            true
        else if (RemoteConfig.isFreeFemaleSectionEnabled.not())
            false
        else {
            val dailyTask = mViewModel.appShareData.dailyTask?.available ?: 0
            gender == Gender.FEMALE && dailyTask > 0
        }
    }

    override val rightActionView: VideoChatRightActionView get() {
        return requireView().findViewById(R.id.ravRightAction)
    }

    override val bottomActionView: VideoChatBottomActionView get() {
        return requireView().findViewById(R.id.bavBottomAction)
    }

    override val giftActionView: VideoChatGiftActionView get() {
        return requireView().findViewById(R.id.gaGiftAction)
    }

    override val participantInterestView: LinearLayout get() {
        return requireView().findViewById(R.id.lnParticipantInterest)
    }

    override val effectListView: EffectListView get() {
        return requireView().findViewById(R.id.flvEffectList)
    }

    override val touchToCloseEffectListView: View get() {
        return requireView().findViewById(R.id.vBackground)
    }

    override val suggestionView: RecyclerView get() {
        return requireView().findViewById(R.id.rvChatSuggestion)
    }

    override val chatBoxView: RecyclerView get() {
        return requireView().findViewById(R.id.rvChatBox)
    }

    /**
     * Returns null when gift soft nodges are disabled, so callers must handle the missing view.
     */
    override val softNodgesGiftView: SoftNodgesGiftView? get() {
        return if (RemoteConfig.isGiftSoftNodgesEnabled)
            requireView().findViewById(R.id.snvSoftNodgesGift)
        else null
    }

    override val giftAnimManagerView: VideoChatAnimManagerView get() {
        return requireView().findViewById(R.id.amAnimManager)
    }

    override val inputMessageView: InputMessageView get() {
        return requireView().findViewById(R.id.imvInputMessage)
    }

    /**
     * While the effect list background is visible, the host's view pager swipe is turned off so
     * swipes do not change pages.
     */
    override fun onTouchToCloseEffectViewVisibilityChanged(visibility: Int) {
        super.onTouchToCloseEffectViewVisibilityChanged(visibility)

        val isInteractable = visibility != View.VISIBLE
        mListener?.onUpdateViewPagerSwipeable(isInteractable)
    }

    /**
     * Each update stores the duration, may show the hand hint and enables pager swiping only once
     * the duration is strictly above swipeDelay. It then takes one unit off the session timer
     * while the timer is visible and not done or ended.
     */
    override fun onUpdateDuration(duration: Long) {
        if (isActivityFinishing()) return

        mDuration = duration

        checkToShowHand(duration)

        val isSwipeable = duration > RemoteConfig.swipeDelay
        mListener?.onUpdateViewPagerSwipeable(isSwipeable)

        val stTimer = requireView().findViewById<SessionTimerView>(R.id.stTimer) ?: return
        val isTimeOutAndSessionTimerVisible =
            (stTimer.visibility == View.VISIBLE)
                    && (stTimer.isDone() == false)
                    && (stTimer.isEnded() == false)
        if (isTimeOutAndSessionTimerVisible) {
            // Chỉ giảm thời gian khi không mua gói và không có màn CoinOffer
            if (mListener?.onBuyingProduct() != true && !isSessionTimerCoinOfferShowing) {
                // Each duration update takes one unit off, so the timer runs at the same pace as
                // the reported call duration.
                stTimer.minusTime(1)
            }
        }
    }

    override fun onBuyProduct(buyProduct: OneTimeProductModel, payload: AnalyticPayload?) {
        mListener?.onBuyProduct(buyProduct, payload)
    }

    override fun onSentFriendRequest() {
        rightActionView?.ivAddFriend?.visibility = View.GONE
    }

    /**
     * Results are forwarded only when the session timer is on; the progress bar shown before
     * sending is dismissed first.
     */
    override fun onSendOrReceiveGiftResult(viewId: Int, giftId: Long, isSuccess: Boolean) {
        if (mIsSessionTimerEnabled) {
            dismissProgressBar()
            sendOrReceiveGiftResult(
                viewId = viewId,
                giftId = giftId,
                isSuccess = isSuccess
            )
        }
    }

    override fun onKeyboardClosed() {
        super.onKeyboardClosed()

        // Once the keyboard closes, the chat box margin is recalculated so the box sits above the
        // timer.
        updateChatBoxViewLocation()
    }

    override fun onChatBoxViewVisibilityChanged(visibility: Int) {
        if (visibility == View.VISIBLE) {
            updateChatBoxViewLocation()
        }
    }

    override fun onEntranceEffectEnded() {
        // The tips and the timer both wait for the entrance effect to end.
        showSessionTimerTipsInternal()
    }

    override fun onGetEffectList() {
        mListener?.getViewModel()?.getEffect()
    }

    /**
     * Selecting an effect and search progress need no handling in this fragment.
     */
    override fun onSelectEffect(effectModel: EffectModel) {}

    override fun onUpdateSearchProgress(progress: Int) {}

    /**
     * Runs only when the duration equals exactly 120. The hand is shown, and 2000 ms later it is
     * looked up again and hidden unless the activity is finishing.
     */
    private fun checkToShowHand(duration: Long) {
        if (duration == 120L) {
            val hand = requireView().findViewById<HandView>(R.id.hvHand)
            if (hand != null) {
                hand.visibility = View.VISIBLE
                hand.postDelayed({
                    if (isActivityFinishing().not()) {
                        requireView().findViewById<HandView>(R.id.hvHand)?.visibility =
                            View.GONE
                    }
                }, 2000)
            }
        }
    }
    /**
     * Every observer is tied to viewLifecycleOwner, so it stops at onDestroyView and is registered
     * again for a new view. Search results and video chats loaded from a notification feed the
     * same result observer.
     */
    private fun initViewModel() {
        val viewModel = mListener?.getViewModel()
        viewModel?.searchFriendForVideoChatObserver?.observe(
            viewLifecycleOwner,
            searchFriendObserver(this, viewModel)
        )

        viewModel?.getVideoChatObserver?.observe(
            viewLifecycleOwner,
            videoChatObserver(this, viewModel)
        )

        viewModel?.getEffectObserver?.observe(viewLifecycleOwner, Observer { updateEffectList(it?.model?.data) })

        // Success needs both the receiver and a friend status. Anything else is shown as a fetch
        // error, and the progress bar opened by addFriend is always dismissed in finally.
        viewModel?.addFriendObserver?.observe(viewLifecycleOwner, Observer {
            try {
                val friendId = it?.model?.data?.receiver
                val priority = it?.model?.data?.toFriendStatus()
                if (friendId != null && priority != null) {
                    MessageUtils.showCenterToast(
                        layoutInflater.inflate(
                            R.layout.toast_friend_request_sent,
                            null,
                            false
                        )
                    )

                    onSentFriendRequest()
                } else {
                    onResponseError(
                        requireView().findViewById(R.id.clRoot),
                        R.string.msg_getting_data_from_server_failed,
                        it?.error
                    )
                }
            } finally {
                dismissProgressBar()
            }
        })

        // A response that is neither a success nor an error only dismisses the progress bar opened
        // by reportFriend.
        viewModel?.reportUserObserver?.observe(viewLifecycleOwner, Observer {
            try {
                if (it?.model?.isSuccess == true) {
                    MessageUtils.showCenterToast(
                        layoutInflater.inflate(
                            R.layout.toast_black_report_sent,
                            null,
                            false
                        )
                    )
                } else if (it?.hasError() == true) {
                    onResponseError(
                        requireView().findViewById(R.id.clRoot),
                        R.string.msg_sending_data_to_server_failed,
                        it.error
                    )
                }
            } finally {
                dismissProgressBar()
            }
        })

        // Stores the fetched setting. The add-friend tap asks for the setting when no product id
        // is known, so a later tap can find the id here.
        viewModel?.getSettingObserver?.observe(viewLifecycleOwner, Observer {
            it?.model?.data?.let { settingModel ->
                viewModel.appSharedPref.updateSetting(it.model?.data!!)
            } ?: run {
                if (it?.hasError() == true) {
                    onResponseError(
                        requireView().findViewById(R.id.clRoot),
                        R.string.msg_getting_data_from_server_failed,
                        it.error
                    )
                }
            }
        })

        viewModel?.internalProductObserver?.observe(viewLifecycleOwner, Observer {
            val iap = it?.model?.data
            val expectedData = it?.expectedData
            // expectedData must be the UserModel passed to getInternalProduct, which tells which
            // user to add; the product is cached so the next tap skips the fetch.
            if (iap != null && expectedData is UserModel) {
                val message = getString(
                    R.string.lb_add_friend_fee,
                    iap.priceAsInt.toString()
                )

                viewModel.appShareData.addFriendInternalProduct = iap

                showAddFriendConfirmationDialog(
                    activity!!,
                    iap,
                    message,
                    viewModel,
                    expectedData
                )
            } else if (it?.hasError() == true) {
                onResponseError(
                    requireView().findViewById(R.id.clRoot),
                    R.string.msg_getting_data_from_server_failed,
                    it.error
                )
            }

            dismissProgressBar()
        })

        mListener
            ?.getViewModel()
            ?.getFriendUserModelObserver
            ?.observe(viewLifecycleOwner, Observer {
                val data = it?.model?.data
                // Updates apply only to the current match. The add-friend icon shows only for
                // friendStatus 0, and becomeFriend runs once the user is no longer a stranger.
                if (data != null && data.id == mSearchFriendModel?.user?.id) {
                    requireView().findViewById<VideoChatRightActionView>(R.id.ravRightAction)
                        ?.ivAddFriend?.visibility =
                        if (data.friendStatus == 0) View.VISIBLE else View.GONE

                    if (data.isStranger.not()) {
                        becomeFriend(data.friendStatus)
                    }
                }
            })

        val activity = activity
        // The verifier is built only when verification is required and the activity is alive; the
        // final argument is passed as false.
        viewModel?.appShareData?.needVerifyGender?.let {
            if (it && activity != null && !isActivityFinishing()) {
                mAppVerifyGender =
                    AppVerifyGender(
                        activity,
                        viewModel.rtcClient,
                        onVerifyGenderStartCapture(),
                        onVerifyGenderStopCapture(viewModel),
                        onVerifyGenderEnough(),
                        false
                    )
            }
        }
    }

    /**
     * Wires the overlay and call buttons once per view; it does nothing when the activity is
     * finishing.
     */
    private fun initView() {
        if (isActivityFinishing()) return

        val viewModel = mListener?.getViewModel()

        requireView().findViewById<View>(R.id.iSearchingForFriend)
            ?.findViewById<Button>(R.id.btnBack)
            ?.setOnClickListener {
                // The back button drops the pending filter switch, hides the change-gender hint,
                // cancels the search and resets the overlay before returning to the main fragment.
                removeShowChangeGenderFilterCallback()
                requireView().findViewById<View>(R.id.iSearchingForFriend)
                    ?.findViewById<TextView>(R.id.tvChangeGenderSetting)
                    ?.visibility = View.GONE

                cancelSearch()
                resetProgress()
                loadParticipantAvatar(R.drawable.ic_edit_photo_place_holder)
                updateSearchParticipantView(null)
                goToMainFragment()
            }

        requireView().findViewById<VideoChatRightActionView>(R.id.ravRightAction)
            ?.ivAddFriend
            ?.setOnClickListener {
                // Free users add directly. Others need the add-friend product: a cached one opens
                // the confirmation, a known product id fetches it with a progress bar, and
                // otherwise the setting is fetched so a later tap can succeed.
                val user = mSearchFriendModel?.user ?: return@setOnClickListener
                val isFree = mViewModel.appSharedPref.userModel?.isUsedFeaturesFree ?: false

                if (isFree) {
                    addFriend(user, true)
                } else {
                    val addFriendInternalProduct =
                        viewModel?.appShareData?.addFriendInternalProduct
                    if (viewModel != null && addFriendInternalProduct != null) {
                        val message = getString(
                            R.string.lb_add_friend_fee,
                            addFriendInternalProduct.priceAsInt.toString()
                        )

                        showAddFriendConfirmationDialog(
                            activity!!,
                            addFriendInternalProduct,
                            message,
                            viewModel,
                            user
                        )
                    } else {
                        val internalProductId =
                            viewModel?.appSharedPref?.setting?.settingModel?.getAddFriendProductId()
                        if (viewModel != null && internalProductId != null) {
                            showProgressBar()
                            viewModel.getInternalProduct(internalProductId, user)
                        } else {
                            viewModel?.getSetting()
                        }
                    }
                }
            }

        requireView().findViewById<VideoChatRightActionView>(R.id.ravRightAction)
            ?.ivReport
            ?.setOnClickListener {
                reportFriend(mSearchFriendModel?.user)
            }

        // Message opens the text input of the call; reset() hides it again when the call ends.
        requireView().findViewById<VideoChatRightActionView>(R.id.ravRightAction)
            ?.ivMessage
            ?.setOnClickListener {
                inputMessageView.visibility = View.VISIBLE
                inputMessageView.focus {}
            }

        requireView().findViewById<VideoChatBottomActionView>(R.id.bavBottomAction)
            ?.ivEndCall
            ?.setOnClickListener {
                endCall()
            }

        updateParticipantInfo(null, null)

        // Posted so the height is measured. The max height is a quarter of the view height less a
        // fifth, for example height 300 gives 300 / 3 * 4 / 5 = 80.
        requireView().findViewById<View>(R.id.iSearchingForFriend)
            ?.findViewById<CircleImageView>(R.id.ivParticipantAvatar)
            ?.let { avatarView ->
                avatarView.post {
                    avatarView.maxHeight = ((avatarView.height / 3f) * 4 / 5).toInt()
                }
            }

        // Each hand feature is enabled through a condition that always returns true.
        requireView().findViewById<HandView>(R.id.hvHand)?.run {
            showHand { true }
            showHandAnim { true }
            showTooltip { true }
        }
    }

    /**
     * Returns early while the current container is still live; it creates a new one when the field
     * is null or already disposed.
     */
    private fun initCompositeDisposable() {
        if (mCompositeDisposable?.isDisposed == false) return

        mCompositeDisposable = CompositeDisposable()
        Logger.d("MainActivity -> checkInitCompositeDisposable -> create CompositeDisposable")
    }

    /**
     * Disposes the container but keeps the reference, so a later initCompositeDisposable creates a
     * fresh one.
     */
    private fun disposeSubscriber() {
        Logger.d("Discover -> disposeSubscribe")

        if (mCompositeDisposable != null) {
            mCompositeDisposable!!.dispose()

            Logger.d("Discover -> dispose CompositeDisposable")
        }
    }

    private fun initSubscriber() {
        Logger.d("VideoChatFragment -> initSubscribe")

        // Only verified males count here; the flag is read once, when the view is created.
        val isMale = mViewModel.appSharedPref.userModel?.isVerifiedMale ?: false
        // Chỉ những User nào là Male thì mới fetch Daily Task nếu không thì dẹp bỏ chút tiết kiệm tài nguyên
        if (RemoteConfig.isFreeFemaleSectionEnabled && isMale) {
            initCompositeDisposable()
            initDailyTaskSubscriber()
        }
    }

    /**
     * Needs mCompositeDisposable to be non-null, which initSubscriber ensures by calling
     * initCompositeDisposable first. Work is subscribed on the io scheduler and observed on the
     * main thread. Without a task, with a finished task, or for a user no longer a verified male,
     * both task views are hidden. Otherwise the task view gets the reward, completed and total
     * counts, and the top counter shows only when available is above 0. Errors hide only the task
     * view.
     */
    private fun initDailyTaskSubscriber() {
        Logger.d("VideoChatFragment -> initDailyTaskSubscriber")

        val dailyTaskDisposable = mViewModel.appShareData
            .dailyTaskObservable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { wrapperNullable ->
                    val searchingView =
                        requireView().findViewById<View>(R.id.iSearchingForFriend)
                    val taskView =
                        searchingView?.findViewById<SearchingForFriendTaskView>(R.id.sftSearchFriendTask)

                    if (!isActivityFinishing() && taskView != null) {
                        val isVerifyMale =
                            mViewModel.appSharedPref.userModel?.isVerifiedMale ?: false
                        val model = wrapperNullable.value
                        if (model == null || model.isDone || isVerifyMale.not()) {
                            taskView.visibility = View.GONE
                            requireView().findViewById<TextView>(R.id.tvNumberOfFreeFemaleCallTop)?.visibility =
                                View.GONE
                            return@subscribe
                        }

                        taskView.bind(
                            freeCallReward(model),
                            numberOfCompletedTask(model),
                            numberOfTask(model)
                        )

                        requireView().findViewById<TextView>(R.id.tvNumberOfFreeFemaleCallTop)?.apply {
                            text = model.available.toString()

                            visibility = if (model.available <= 0) View.GONE else View.VISIBLE
                        }
                    }
                }, { error ->
                    if (isActivityFinishing()) return@subscribe

                    requireView().findViewById<View>(R.id.iSearchingForFriend)
                        ?.findViewById<SearchingForFriendTaskView>(R.id.sftSearchFriendTask)
                        ?.visibility = View.GONE
                }
            )
        mCompositeDisposable!!.add(dailyTaskDisposable)
    }

    /**
     * Only removes the message when the free female section is on, matching the only place that
     * posts it.
     */
    private fun removeShowChangeGenderFilterCallback() {
        if (RemoteConfig.isFreeFemaleSectionEnabled) {
            mHandler.removeMessages(WHAT_SHOW_CHANGE_SEARCHING_FRIEND_FILTER)
        }
    }

    /**
     * An index outside the list schedules index 0 without changing the text. An index inside it
     * shows that text and schedules the next, wrapping to 0; with four texts, index 3 shows the
     * fourth and schedules 0. Pending messages are removed first so only one chain runs, every
     * 10000 ms.
     */
    private fun updateSearchMessage(index: Int) {
        val nextIndex: Int
        if (index < 0 || index >= mMessageList.size) {
            nextIndex = 0
        } else {
            val tvWelcomeUser = requireView().findViewById<View>(R.id.iSearchingForFriend)
                ?.findViewById<TextView>(R.id.tvWelcomeUser)
            tvWelcomeUser?.text = mMessageList[index]

            nextIndex = if (index < mMessageList.size - 1) index + 1 else 0
        }

        mHandler.removeMessages(WHAT_UPDATE_SEARCH_MESSAGE)
        mHandler.sendMessageDelayed(
            Message().apply {
                what = WHAT_UPDATE_SEARCH_MESSAGE
                arg1 = nextIndex
            },
            10000
        )
    }

    /**
     * Appends the four search texts in the order the rotation shows them.
     */
    private fun loadMessageList() {
        mMessageList.add(getString(R.string.video_chat_search_text_1))
        mMessageList.add(getString(R.string.video_chat_search_text_2))
        mMessageList.add(getString(R.string.video_chat_search_text_3))
        mMessageList.add(getString(R.string.video_chat_search_text_4))
    }

    /**
     * Passing nulls clears the participant views, hides the search info and restarts the rotating
     * search text.
     */
    internal fun updateParticipantInfo(
        searchFriendModel: SearchFriendModel?,
        model: UserModel?
    ) {
        updateParticipantView(
            model,
            requireView().findViewById<VideoChatParticipantView>(R.id.pvParticipantInfo)
        )
        updateSearchParticipantView(model)
        loadParticipantAvatar(model?.avatarUrl ?: "")

        updateParticipantInterestView(
            searchFriendModel,
            requireView().findViewById<TextView>(R.id.tvParticipantInterest),
            R.string.lb_i_also_like_s
        )
    }

    /**
     * Work is posted to the view. A null model hides the info and restarts the search text at 0. A
     * model stops the rotation, shows a fixed greeting and the name, in the badge color with a
     * premium badge for premium users, plus the country and its flag.
     */
    private fun updateSearchParticipantView(model: UserModel?, isDisplayFullName: Boolean = false) {
        val searchParticipantView = requireView().findViewById<View>(R.id.iSearchingForFriend)
            ?.findViewById<LinearLayout>(R.id.lnSearchParticipantInfo)
        searchParticipantView?.post {
            if (model == null) {
                searchParticipantView.visibility = View.INVISIBLE

                updateSearchMessage(0)
            } else {
                mHandler.removeMessages(WHAT_UPDATE_SEARCH_MESSAGE)
                searchParticipantView.visibility = View.VISIBLE

                requireView().findViewById<View>(R.id.iSearchingForFriend)
                    ?.findViewById<TextView>(R.id.tvWelcomeUser)
                    ?.text = getString(R.string.video_chat_search_text_0)
                searchParticipantView.findViewById<TextView>(R.id.tvTitle)?.run {
                    text = model.getDisplayName(isDisplayFullName)
                    setTextColor(
                        if (model.isPremium)
                            ContextCompat.getColor(context, R.color.badge_color)
                        else
                            ContextCompat.getColor(context, R.color.white)
                    )
                    setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        if (model.isPremium) R.drawable.ic_premium_badge_in_name else 0,
                        0
                    )
                }

                searchParticipantView.findViewById<TextView>(R.id.tvSubTitle)?.run {
                    text = model.countryName
                    setCompoundDrawablesWithIntrinsicBounds(
                        ImageUtils.loadFlagFromAssets(
                            context,
                            model.countryCode ?: ""
                        ), null, null, null
                    )
                }
            }
        }
    }

    /**
     * Clearing the guard first lets the next onSearchNextFriend start a new search.
     */
    internal fun searchNextFriend() {
        mIsSearchingFriend = false

        lockOrSearchNextFriend()
    }

    /**
     * Stores the ad state before searching, so a true value keeps onSearchNextFriend from starting
     * while the ad shows.
     */
    fun searchNextFriend(isAdShowing: Boolean) {
        mIsAdShowing = isAdShowing

        searchNextFriend()
    }

    /**
     * Records the ad state, then disconnects through the base class.
     */
    fun disconnectChannel(isAdShowing: Boolean) {
        mIsAdShowing = isAdShowing

        super.disconnectChannel()
    }

    /**
     * Returns if another dialog holds the slot. Confirming adds the friend as a paid request. The
     * other callback records a failed purchase and opens the out-of-coin dialog. On dismiss the
     * slot is cleared and a user interaction is reported to the activity.
     */
    private fun showAddFriendConfirmationDialog(
        context: Context,
        product: InternalProductModel,
        message: String,
        vm: BaseViewModel,
        userModel: UserModel
    ) {
        if (mBaseDialog?.isShowing == true) return

        mBaseDialog = AddFriendConfirmationDialog(
            context,
            product,
            message,
            vm.appSharedPref,
            { _ ->
                addFriend(userModel, false)
            },
            {
                IAPAnalytic.trackProductPurchaseFailed("Discover call", "IAP", "Add Friend", product.price, "Coins", true)
                onCreateOutOfCoinDialog()?.show()
            }
        )

        mBaseDialog?.run {
            show()
            setOnDismissListener {
                mBaseDialog = null

                activity?.onUserInteraction()
            }
        }
    }

    private fun addFriend(friend: UserModel, isFree: Boolean) {
        // The progress bar shown here is dismissed by the addFriend observer when the result
        // arrives.
        showProgressBar()
        mListener?.getViewModel()?.addFriend(friend, "Discover call", isFree)
    }

    /**
     * Returns while another dialog holds the slot and does nothing when there is no match; a sent
     * report shows a progress bar that the report observer dismisses.
     */
    private fun reportFriend(friend: UserModel?) {
        if (mBaseDialog != null && mBaseDialog!!.isShowing) return

        friend?.run {
            mBaseDialog = ReportDialog(
                activity!!,
                id,
                object : ReportDialog.OnSendReportClickListener {
                    override fun onSendReportClick(userId: Long, reports: ArrayList<Int>) {
                        showProgressBar()
                        mListener?.getViewModel()?.reportUser(reports, userId)
                    }
                }

            )
            mBaseDialog?.show()
            mBaseDialog?.setOnDismissListener {
                mBaseDialog = null

                activity?.onUserInteraction()
            }
        }
    }

    private fun endCall() {
        mListener?.onEndCall()
    }

    /**
     * The load is posted so it runs after the earlier posted max-height update and can read the
     * final maxHeight.
     */
    private fun loadParticipantAvatar(avatarUrl: String) {
        requireView().findViewById<View>(R.id.iSearchingForFriend)
            ?.findViewById<CircleImageView>(R.id.ivParticipantAvatar)
            ?.let { avatarView ->
                avatarView.post {
                    loadImageAvatar(
                        avatarView,
                        avatarUrl,
                        R.drawable.ic_88x88_header_default,
                        R.drawable.ic_88x88_header_default_test,
                        null,
                        avatarView.maxHeight
                    )
                }
            }
    }

    /**
     * Posted like the URL version so both loads run in the order they were asked for on the same
     * view.
     */
    private fun loadParticipantAvatar(@DrawableRes resId: Int) {
        requireView().findViewById<View>(R.id.iSearchingForFriend)
            ?.findViewById<CircleImageView>(R.id.ivParticipantAvatar)
            ?.let { avatarView ->
                avatarView.post {
                    avatarView.load(resId)
                }
            }
    }

    /**
     * The server is told to cancel using the match ids before the match is cleared; with no match
     * the ids are null.
     */
    private fun cancelSearch() {
        mListener
            ?.getViewModel()
            ?.cancelSearchFriendForVideoChat(
                mSearchFriendModel?.id,
                mSearchFriendModel?.user?.id,
                mSearchFriendModel?.sid
            )

        mSearchFriendModel = null
    }

    override fun onReceivedNotification(notificationType: Int, intent: Intent?) {
        val userId = mSearchFriendModel?.user?.id
        // Types 0 and 1 reload the current match's user info, which the friend user observer then
        // applies.
        if ((notificationType == 0
                    || notificationType == 1) && userId != null
        ) {
            mListener?.getViewModel()?.getUserInfo(userId)
        }

        // Type 11 loads the notified video chat only while page index 1 is current and no ad or
        // idle dialog is showing; -1 means the extra was missing.
        if (isVisibleToUser()
            && notificationType == 11
            && intent?.hasExtra("NOTIFICATION_VIDEO_CHAT_ID") == true
            && !mIsAdShowing
            && !this.mIsNotInteractionDialogShowing
        ) {
            if (intent.hasExtra("NOTIFICATION_VIDEO_CHAT_ID")) {
                val videoChatId =
                    intent.getLongExtra(
                        "NOTIFICATION_VIDEO_CHAT_ID",
                        -1L
                    )
                if (videoChatId != -1L) {
                    mListener?.getViewModel()?.getVideoChat(videoChatId)
                }
            }
        }
    }

    /**
     * True only when the host's current page index is 1.
     */
    internal fun isVisibleToUser() = mListener?.onGetCurrentPageIndex() == 1

    /**
     * The guard is cleared so that a later visit can start a search again.
     */
    internal fun goToMainFragment() {
        mListener?.onGoToMainFragment()

        // reset waiting for friend callback after back main fragment
        mIsSearchingFriend = false
    }

    /**
     * The finally block runs even when there is no match or view model. ENDED therefore always
     * resets the duration and drops the match, after the call has read both.
     */
    private fun updateVideoChat(state: RoomState, duration: Long) {
        try {
            val friend = mSearchFriendModel ?: return
            val viewModel = mListener?.getViewModel() ?: return

            updateVideoChat(viewModel as DirectVideoChatViewModel, friend, state, duration)
        } finally {
            if (state == RoomState.ENDED) {
                mDuration = 0L
                mSearchFriendModel = null
            }
        }
    }

    private fun isPaidSession(vm: BaseViewModel): Boolean {
        val gender = vm.appSharedPref.setting.settingGender
        val me = vm.appSharedPref.userModel
        val other = mSearchFriendModel?.user

        return me != null && other != null && gender == Gender.FEMALE && me.isVerifiedMale && other.isVerifiedFemale
    }

    internal fun askParentForSearchingNextFriend() {
        mListener?.onSearchNextFriend()
    }

    /**
     * Only the shared dialog slot and the timer's tips and coin offer are closed; the idle dialog
     * stays up.
     */
    private fun forceDismissAllDialog() {
        if (mBaseDialog != null && mBaseDialog!!.isShowing) {
            mBaseDialog?.dismiss()
            mBaseDialog = null
        }

        // Ẩn tất cả dialog liên quan tới SessionTimer
        if (mIsSessionTimerEnabled) {
            dismissSessionTimerTips()
            dismissSessionTimerCoinOffer()
        }
    }

    /**
     * The timer is reset only when it is enabled, so callers need not check the flag.
     */
    private fun resetSessionTimerInternal() {
        if (mIsSessionTimerEnabled) {
            resetSessionTimer()
        }
    }

    /**
     * Tips are shown and the timer starts only when enabled; it runs after the entrance effect
     * ends.
     */
    private fun showSessionTimerTipsInternal() {
        if (mIsSessionTimerEnabled) {
            showSessionTimerTips {}
            startSessionTimerInternal()
        }
    }

    private fun startSessionTimerInternal() {
        // Starts only while the call is connecting. The milestone list is computed from both
        // sides' genders each time the timer asks for it.
        if (mIsSessionTimerEnabled && isConnecting) {
            startSessionTimer(
                milestonesList = {
                    val appShareData =
                        mViewModel.appShareData

                    appShareData.getSessionTimerMilestoneList(
                        isFemalePartnerOne = mIsMeFemale,
                        isFemalePartnerTwo = mIsParticipantFemale
                    )
                },

                onBuyGift = { giftInfoView, milestoneView, gift ->
                    if (mIsMeFemale) {
                        // Female users do not pay for milestone gifts, so only the progress bar is
                        // hidden.
                        giftInfoView.showHideProgressBar(isShowed = false)
                    } else {
                        val isNotEnoughBalance =
                            checkNotEnoughCoin(
                                cost = gift.giftAmount,
                                screen = "Discover call",
                                pkgName = "Gift - ${gift.giftName}",
                                dimAmount = 0.7f
                            )
                        // When coins run short, checkNotEnoughCoin has already told the user, so
                        // only the progress bar is hidden; otherwise the gift is sent with the
                        // milestone view id and gift id as expected data.
                        if (isNotEnoughBalance) {
                            giftInfoView.showHideProgressBar(isShowed = false)
                        } else {
                            scheduleGiftAnimAndSendToServer(
                                gift = gift,
                                numberOfGift = 1,
                                screen = "Discover call",
                                isViaSoftNodges = false,

                                expectedData = Pair(
                                    milestoneView.id,
                                    gift.id
                                )
                            )
                        }
                    }
                },

                onTimeEnded = {
                    showSessionTimerOutOfTimeInternal()

                    remoteContainer.performClick()
                },

                onDone = {
                    resetSessionTimerInternal()
                }
            )
        }
    }

    /**
     * Needs the current milestone and its gift, and acts only while the call is still connecting
     * and the activity is alive. Other dialogs and the tips are closed first.
     */
    private fun showSessionTimerOutOfTimeInternal() {
        if (!mIsSessionTimerEnabled) return

        val stTimer = requireView()
            .findViewById<SessionTimerView>(R.id.stTimer)
            ?: return

        val gift = stTimer
            .currentMilestoneView
            ?.giftMilestoneModel
            ?.gift
            ?: return

        val milestone = stTimer
            .currentMilestoneView
            ?.giftMilestoneModel
            ?: return

        val isNotEnd = isConnecting
        val isVideoChatFragmentShown = isActivityFinishing().not()

        if (isNotEnd && isVideoChatFragmentShown) {
            dismissSomeDialogs()
            dismissSessionTimerTips()

            showSessionTimerOutOfTime(
                giftModel = {
                    gift
                },

                duration = {
                    milestone.sessionTimerDisconnectTiming
                },

                onSendGift = { giftModel ->
                    if (mIsMeFemale) return@showSessionTimerOutOfTime

                    val isNotEnoughBalance =
                        checkNotEnoughCoin(
                            cost = gift.giftAmount,
                            screen = "Discover call",
                            pkgName = "Gift - ${gift.giftName}"
                        )
                    if (isNotEnoughBalance) {
                        // When coins run short nothing is sent. Otherwise the progress bar shows
                        // and the out-of-time countdown pauses before the gift is sent.
                        return@showSessionTimerOutOfTime
                    } else {
                        showProgressBar()
                        requireView()
                            .findViewById<SessionTimerOutOfTimeView>(R.id.ootTimer)
                            .pauseCountDown()
                    }

                    scheduleGiftAnimAndSendToServer(
                        gift = giftModel,
                        numberOfGift = 1,
                        screen = "Discover call",
                        isViaSoftNodges = false
                    )
                },

                onFinished = {
                    leaveVideoChat()
                    askParentForSearchingNextFriend()
                },

                onPausedFromExternal = {
                    // Nếu đang mua gói hoặc hiện màn hình mua coin offer thì phải ngừng đếm lại.
                    val isSessionOutOfTimePaused =
                        mListener?.onBuyingProduct() == true || isSessionTimerCoinOfferShowing

                    isSessionOutOfTimePaused
                }
            )
        }
    }

    /**
     * Returns true when the user cannot pay, even without a context. It then shows a toast and, if
     * one is configured, a coin offer. The male-female offer is used when either side is female,
     * the male-male offer otherwise. dimAmount sets the dim behind that offer.
     */
    private fun checkNotEnoughCoin(
        cost: Int,
        screen: String,
        pkgName: String,
        dimAmount: Float = 0f
    ): Boolean {
        if (isNotEnoughCoin(cost, screen, pkgName)) {
            context?.also {
                val message = it.getString(R.string.msg_you_do_not_enough_coin)
                MessageUtils.showToast(it, message)

                // Nếu có Coin Offer thì sẽ bắn thông báo Coin Offer cho Nam hoặc Nữ
                val coinOffer =
                    if (mIsMeFemale || mIsParticipantFemale)
                        mViewModel.appShareData.sessionTimerMaleFemaleCoinOffer
                    else
                        mViewModel.appShareData.sessionTimerMaleMaleCoinOffer

                coinOffer?.also { opm ->
                    val user = mViewModel.appSharedPref.userModel

                    showSessionTimerCoinOffer(
                        context = it,
                        type = SoftNodges.Type.GIFT,

                        topMessage = it.getString(
                            R.string.msg_soft_nodges_dlg_top_description,
                            user?.getDisplayName() ?: ""
                        ),
                        opm = opm,
                        dimAmount = dimAmount,

                        onPurchaseClick = { _, model ->
                            onBuyProduct(model, null)
                        },

                        onDismiss = {}
                    )
                }
            }

            return true
        } else {
            return false
        }
    }

    /**
     * Sets the chat box gone bottom margin to the default plus the timer height while the timer is
     * visible. For example, a default of 40 px and a timer of 120 px give 160 px. It is posted so
     * the timer height is measured.
     */
    private fun updateChatBoxViewLocation() {
        val chatBoxView = chatBoxView

        if (chatBoxView != null && mIsSessionTimerEnabled) {
            chatBoxView.post {
                val defaultChatBoxGoneMarginBottom =
                    chatBoxView.resources.getDimensionPixelSize(R.dimen.chat_box_gone_margin_bottom_default)
                val sessionTimerHeight =
                    if (requireView().findViewById<SessionTimerView>(R.id.stTimer)?.visibility == View.VISIBLE)
                        requireView().findViewById<SessionTimerView>(R.id.stTimer)?.height ?: 0
                    else
                        0

                (chatBoxView.layoutParams as ConstraintLayout.LayoutParams)
                    .goneBottomMargin =
                    defaultChatBoxGoneMarginBottom + sessionTimerHeight
            }
        }
    }

    /**
     * The chat box is moved to match the timer. When the timer hides, the bottom actions are
     * toggled after 200 ms.
     */
    private fun onSessionTimerVisibilityChanged(visibility: Int) {
        updateChatBoxViewLocation()
        bottomActionView?.apply {
            if (visibility == View.GONE) {
                postDelayed(
                    {
                        toggleAction()
                    },
                    200L
                )
            }

            // Call time is shown only while the session timer is gone
            setCallTimeVisibility(
                visibility = if (visibility == View.GONE) View.VISIBLE else View.GONE
            )
        }
    }

    /**
     * Hiding resets the avatar and participant info at once. The visibility change itself runs
     * after delayMillis on a new Handler bound to the calling thread's looper.
     */
    fun setSearchingFriendVisibility(
        visibility: Int,
        delayMillis: Long = 0L
    ) {
        if (visibility == View.GONE) {
            loadParticipantAvatar(R.drawable.ic_edit_photo_place_holder)
            updateSearchParticipantView(null)
        }

        Handler().postDelayed(
            {
                requireView().findViewById<View>(R.id.iSearchingForFriend)?.visibility = visibility
            },

            delayMillis
        )
    }

    /**
     * Falls back to GONE when the overlay view cannot be found.
     */
    fun getSearchingFriendVisibility(): Int =
        requireView()
            .findViewById<View>(R.id.iSearchingForFriend)
            ?.visibility
            ?: View.GONE

    /**
     * Order matters: the filter switch is dropped and dialogs closed before disconnecting, and
     * updateVideoChat reads mDuration before it resets it to 0.
     */
    fun leaveVideoChat() {
        removeShowChangeGenderFilterCallback()
        forceDismissAllDialog()
        disconnectChannel()
        updateVideoChat(RoomState.ENDED, mDuration)
    }

    /**
     * Synchronized on the fragment. When finishing, already showing the dialog, or during an ad,
     * it only reports an interaction to the activity. Otherwise it builds, logs and shows the idle
     * dialog, and clears the field again on dismiss.
     */
    @Synchronized
    fun userNotInteraction() {
        if (isActivityFinishing() || mNotInteractionDialog?.isShowing == true || mIsAdShowing) {
            activity?.onUserInteraction()
            return
        }

        activity?.run {
            mNotInteractionDialog = NotInteractionDialog(this)

            UserAnalytic.trackIdleFor10Mins(
                hasInteraction = null
            )

            mNotInteractionDialog?.also {
                it.show()

                it.setOnDismissListener {
                    mNotInteractionDialog = null
                    activity?.onUserInteraction()
                }

                // The non-null assertions rely on the field assigned just above; the countdown
                // timeout and both buttons each get this dialog.
                it.setMessage(
                    resId = notInteractionMessageResId(),
                    countDownFrom = notInteractionCountDownFrom(),
                    onFinished =
                    onNotInteractionCountDownFinished(
                        dialog = mNotInteractionDialog!!,
                        videoChatFragment = this@VideoChatFragment
                    )
                )

                it.setPositiveButtonTextSize(16f)
                it.setPositiveButton(
                    notInteractionClickCallback(mNotInteractionDialog!!),
                    R.string.lb_i_will_stay_here
                )

                it.setNegativeButtonTextSize(16f)
                it.setNegativeButton(
                    notInteractionDisconnectCallback(
                        dialog = mNotInteractionDialog!!,
                        videoChatFragment = this@VideoChatFragment
                    ),
                    R.string.lb_disconnect_now
                )
            }
        }
    }

    // The helper calls below are served by the VideoChatFragment* classes of this package.
    private fun changeSettingGenderDelay() = VideoChatFragmentChangeSettingGenderDelay()

    /** Responses carrying an error go to the error handling, the others to the match handling. */
    private fun searchFriendObserver(fragment: VideoChatFragment, viewModel: VideoChatViewModel):
            Observer<WrapperResponseModel<ResponseModel<SearchFriendModel>>> {
        val onResult = VideoChatFragmentSearchResultObserver(fragment, viewModel)
        val onError = VideoChatFragmentSearchErrorObserver(fragment, viewModel)
        // A null response has no error under the null-safe check, so it reaches the result
        // observer.
        return Observer { if (it?.hasError() == true) onError.onChanged(it) else onResult.onChanged(it) }
    }

    /** A video chat loaded from a notification is connected to like a search match. */
    @Suppress("UNCHECKED_CAST")
    private fun videoChatObserver(fragment: VideoChatFragment, viewModel: VideoChatViewModel) =
        VideoChatFragmentSearchResultObserver(fragment, viewModel)
                as Observer<WrapperResponseModel<ResponseModel<SearchFriendModel>>>

    /**
     * Verification capture callbacks; the stop callback gets the view model it needs.
     */
    private fun onVerifyGenderStartCapture() = VideoChatFragmentVerifyGenderStartCapture
    private fun onVerifyGenderStopCapture(viewModel: VideoChatViewModel) = VideoChatFragmentVerifyGenderStopCapture(viewModel)

    /**
     * Called once every still is taken; the verifier then reports them itself through
     * onStopCapture, so the fragment lets it go and stops driving its capture.
     */
    private fun onVerifyGenderEnough(): (ArrayList<String>) -> Unit = { mAppVerifyGender = null }

    /**
     * Values bound to the daily task view: the reward, then completed and total task counts.
     */
    private fun freeCallReward(model: DailyTaskModel) = VideoChatFragmentFreeCallsRewardAmount(model)
    private fun numberOfCompletedTask(model: DailyTaskModel) = VideoChatFragmentFreeCallsMatchCurrent(model)
    private fun numberOfTask(model: DailyTaskModel) = VideoChatFragmentFreeCallsMatchTotal(model)

    private fun loadImageAvatar(avatar: CircleImageView, url: String, vararg unused: Any?) =
        VideoChatFragmentLoadParticipantAvatarUrl(avatar, url).run()

    private fun CircleImageView.load(@DrawableRes resId: Int) =
        VideoChatFragmentLoadParticipantAvatarRes(this, resId).run()

    /**
     * Message, countdown start and callbacks for the idle dialog; the timeout and the disconnect
     * button also get this fragment.
     */
    private fun notInteractionMessageResId() = VideoChatFragmentUserNotInteractionMessage
    private fun notInteractionCountDownFrom() = VideoChatFragmentUserNotInteractionCountDown
    private fun onNotInteractionCountDownFinished(dialog: NotInteractionDialog, videoChatFragment: VideoChatFragment) =
        VideoChatFragmentUserNotInteractionTimeout(dialog, videoChatFragment)
    private fun notInteractionClickCallback(dialog: NotInteractionDialog) =
        VideoChatFragmentUserNotInteractionStayClick(dialog)
    private fun notInteractionDisconnectCallback(dialog: NotInteractionDialog, videoChatFragment: VideoChatFragment) =
        VideoChatFragmentUserNotInteractionLeaveClick(dialog, videoChatFragment)

    /**
     * The host activity must implement this, or onAttach throws. It provides the view model and
     * page state, and onBuyingProduct returns true while a purchase is in progress, which locks
     * dialogs and pauses timers.
     */
    interface OnFragmentInteractionListener {
        fun onUpdateViewPagerSwipeable(isSwipeable: Boolean)
        fun onGetCurrentPageIndex(): Int
        fun onEndCall()
        fun onSearchNextFriend()
        fun onGoToMainFragment()
        fun getViewModel(): VideoChatViewModel?
        fun onSwitchCamera()
        fun onBuyProduct(product: OneTimeProductModel, payload: AnalyticPayload?)
        fun onBuyProduct(product: SubscriptionProductModel, payload: AnalyticPayload?)
        fun onBuyingProduct(): Boolean
    }

    /**
     * Message codes for mHandler; they must stay distinct so removeMessages clears only one job.
     */
    companion object {
        private const val WHAT_UPDATE_SEARCH_MESSAGE = 100
        private const val WHAT_SHOW_CHANGE_SEARCHING_FRIEND_FILTER = 101
    }
}
