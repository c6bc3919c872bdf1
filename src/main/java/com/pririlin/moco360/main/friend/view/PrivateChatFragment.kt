/*
 * Shows a one-to-one chat with a single participant, whose id arrives in the fragment arguments,
 * and lets the user send text, gifts and canned suggestions and manage the friendship. The flow
 * starts in loadData: it reads the id and asks the view model to observe that participant. Results
 * come back through the LiveData observers registered in initViewModel, and fillUserModel turns
 * them into the top bar, the input box and the add-friend panel. The gift gallery, coin store and
 * soft-nodges offer come from delegated mixins, and purchases go up to the host activity through
 * OnFragmentInteractionListener. The paging cursor loadMoreDate is shared by history loading and
 * by shouldNotAddMessage, which drops live messages that are already shown or older than the
 * cursor.
 */
package com.pririlin.moco360.main.friend.view

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.android.billingclient.api.Purchase
import com.google.gson.Gson
import com.pririlin.moco360.R
import com.pririlin.moco360.analytic.AnalyticPayload
import com.pririlin.moco360.analytic.UserAnalytic
import com.pririlin.moco360.base.model.AnimDownloadManager
import com.pririlin.moco360.base.model.AppShareData
import com.pririlin.moco360.base.model.AppSharedPreference
import com.pririlin.moco360.base.model.BroadcastUtil
import com.pririlin.moco360.base.model.Error
import com.pririlin.moco360.base.model.Logger
import com.pririlin.moco360.base.model.MessageUtils
import com.pririlin.moco360.base.model.UserModel
import com.pririlin.moco360.base.model.create
import com.pririlin.moco360.base.view.ConfirmDialog
import com.pririlin.moco360.base.view.ReportDialog
import com.pririlin.moco360.chat.extention.getDisplayName
import com.pririlin.moco360.chat.extention.lastOnlineToPair
import com.pririlin.moco360.chat.extention.Type
import com.pririlin.moco360.chat.extention.userAvatarUrl
import com.pririlin.moco360.chat.model.ChatSDKActions
import com.pririlin.moco360.chat.model.Location
import com.pririlin.moco360.chat.model.OnMessageModelListener
import com.pririlin.moco360.chat.model.PrivateGiftNotificationModel
import com.pririlin.moco360.chat.model.SingleMessageModel
import com.pririlin.moco360.chat.view.BaseMessageChatFragment
import com.pririlin.moco360.chat.view.PrivateChatTopView
import com.pririlin.moco360.extention.toAnalyticPayload
import com.pririlin.moco360.main.discover.model.GiftModel
import com.pririlin.moco360.main.discover.model.RtcGiftModel
import com.pririlin.moco360.main.discover.view.OutgoingVideoChatActivity
import com.pririlin.moco360.main.discover.view.SoftNodgesNotificationView
import com.pririlin.moco360.main.discover.view.VideoChatAnimManagerView
import com.pririlin.moco360.main.discover.view.mixin.CoinStore
import com.pririlin.moco360.main.discover.view.mixin.CoinStoreImpl
import com.pririlin.moco360.main.discover.view.mixin.GiftGallery
import com.pririlin.moco360.main.discover.view.mixin.GiftGalleryImpl
import com.pririlin.moco360.main.discover.view.mixin.SoftNodges
import com.pririlin.moco360.main.discover.view.mixin.SoftNodgesImpl
import com.pririlin.moco360.main.friend.viewmodel.PrivateChatFragmentViewModel
import com.pririlin.moco360.main.message.model.RtcSuggestionModel
import com.pririlin.moco360.main.message.model.SuggestionModel
import com.pririlin.moco360.main.message.view.InputMessageView
import com.pririlin.moco360.profile.view.ProfileActivity
import com.pririlin.moco360.rtc.SendFrom
import com.pririlin.moco360.store.model.OneTimeProductModel
import com.pririlin.moco360.store.model.SubscriptionProductModel

import java.util.ArrayList

import kotlinx.android.synthetic.main.fragment_private_chat.*
import kotlinx.android.synthetic.main.fragment_private_chat.view.*

import sdk.chat.core.dao.Message
import sdk.chat.core.dao.User

/**
 * The three interfaces are implemented by delegation to one new Impl instance each per fragment,
 * which is where the longer showGiftGallery, showCoinStore and showSoftNodgesCoinOffer overloads
 * called below are resolved.
 */
class PrivateChatFragment : BaseMessageChatFragment(),
    SoftNodges by SoftNodgesImpl(),
    GiftGallery by GiftGalleryImpl(),
    CoinStore by CoinStoreImpl() {

    companion object {
        /**
         * The id is stored under "INTENT_USER_ID"; loadData reads it back and closes the host
         * activity when it is missing or not positive.
         */
        fun create(participantId: Long): PrivateChatFragment {
            return PrivateChatFragment().apply {
                arguments = Bundle().apply {
                    putLong("INTENT_USER_ID", participantId)
                }
            }
        }
    }

    /**
     * Used only as the prefix of log lines.
     */
    private val mTag = "PrivateChatFragment"
    /**
     * Built on first access through the create extension; almost every participant getter below
     * forwards to it, so touching any of them creates the view model.
     */
    val mViewModel: PrivateChatFragmentViewModel by lazy { this.create(PrivateChatFragmentViewModel::class.java) }
    private val mAppSharedPref: AppSharedPreference by lazy { mViewModel.appSharedPref }
    private val mAppShareData: AppShareData by lazy { mViewModel.appShareData }
    /**
     * Bound to the main looper; onPause removes all of its pending callbacks and messages.
     */
    private val mHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Set only when a soft-nodges coin offer is bought; onVerifyProductSuccessfullyReceiver
     * compares it with the verified SKU to decide whether to show the success toast.
     */
    private var mBuyingIAPId: String? = null

    /**
     * This and the following getters read the view model on every access instead of caching, so
     * two reads in a row can return different objects after a reload.
     */
    private val mParticipant: UserModel?
        get() = mViewModel.getParticipant()

    private val mChatParticipant: User?
        get() = mViewModel.getChatParticipant()

    private val mParticipantId: Long
        get() = mViewModel.getParticipantId()

    private val mParticipantName: String
        get() = mViewModel.getParticipantName()

    /**
     * False while the participant is not loaded yet.
     */
    private val mIsParticipantFriend: Boolean
        get() = mParticipant?.isFriend == true

    /**
     * Falls back to "0" when the current user or their id is not available.
     */
    override val mMyId: String
        get() = mMe?.id?.toString() ?: "0"

    private val mMe: UserModel?
        get() = mViewModel.me

    /**
     * A missing participant counts as a stranger: null?.isStranger is null, and null != false is
     * true.
     */
    override val mIsReceiverStranger: Boolean
        get() = mParticipant?.isStranger != false

    /**
     * Suggestions are disabled only when both users are verified female, or when no participant is
     * loaded. Example: me female and participant male gives true; both female gives false.
     */
    private val mIsSuggestionEnabled: Boolean
        get() {
            val participant = mParticipant ?: return false
            val isMeFemale = mMe?.isVerifiedFemale ?: false
            return isMeFemale.not() || participant.isVerifiedFemale.not()
        }

    override val mLocation: Location
        get() = Location.PRIVATE

    /**
     * The view model itself performs the chat SDK actions for the base class.
     */
    override val mChatSDKActions: ChatSDKActions
        get() = mViewModel

    override val mGson: Gson
        get() = mViewModel.gson

    /**
     * Assigned in onAttach and cleared in onDetach; it is always called with ?., so a purchase
     * tapped after detach is silently dropped.
     */
    private var mListener: OnFragmentInteractionListener? = null

    /**
     * The host activity must implement this, or onAttach throws.
     */
    interface OnFragmentInteractionListener {
        fun onBuyProduct(product: OneTimeProductModel, payload: AnalyticPayload?)
        fun onBuyProduct(product: SubscriptionProductModel, payload: AnalyticPayload?)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    /**
     * Chooses one of three ways to show a gift, in order: a frame sequence when the animated
     * gift's frames are on disk, the default text and image when they are missing but defaults
     * were given, or a plain message and image when showAnimNotification is false. When none of
     * these applies, nothing is shown. isMessage does not affect the choice.
     */
    private fun scheduleShowGiftAnim(
        gift: GiftModel,
        message: String,
        image: String,
        defaultMessage: String? = null,
        defaultImage: String? = null,
        showAnimNotification: Boolean = false,
        isMessage: Boolean = true
    ) {
        if (isActivityFinishing()) return

        // Returns when the fragment is not attached, because the download manager needs a context.
        val context = context ?: return

        // Frames are looked up only for animated gifts; a null or empty result sends control to
        // the fallback branches below.
        val animFramePaths = if (gift.isAnim) {
            AnimDownloadManager.getAnimPathsById(context, gift.id.toString(), gift.extension.animFrames)
        } else {
            null
        }
        val audioUri = if (gift.hasAudio) {
            AnimDownloadManager.getAnimAudioById(context, gift.id.toString())
        } else {
            null
        }
        when {
            // Requires a non-empty frame list. The width, height, per-frame duration and
            // full-screen flag come from the gift's extension data.
            gift.isAnim && animFramePaths != null && animFramePaths.isNotEmpty() -> {
                view!!.amAnimManager?.add(
                    VideoChatAnimManagerView.SequenceImageAnimData(
                        animFramePaths,
                        gift.extension.animWidth,
                        gift.extension.animHeight,
                        gift.extension.animDurationPerFrame,
                        gift.extension.isFullScreen,
                        showAnimNotification,
                        audioUri,
                        message,
                        image
                    )
                )
            }
            // Example: receiveGift passes the message and the thumbnail as defaults, so an
            // animated gift that is not downloaded still shows a simple notification.
            gift.isAnim && defaultMessage != null && defaultImage != null -> {
                view!!.amAnimManager?.add(defaultMessage, defaultImage)
            }
            // Reached for gifts sent by the user (defaults null, notification flag false) and for
            // received non-animated gifts. A received animated gift with no frames and no defaults
            // shows nothing.
            !showAnimNotification -> {
                view!!.amAnimManager?.add(message, image)
            }
        }
    }

    /**
     * Registered here and unregistered in onDestroy, so notifications are also received while the
     * view is destroyed and recreated.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerReceivedNotificationReceiver()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_private_chat, container, false)
    }

    /**
     * Observers are attached and click handlers wired before loadData starts the participant load.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViewModel()
        initView()
        loadData()
    }

    /**
     * Leaving the screen marks the thread read and drops any pending handler work.
     */
    override fun onPause() {
        super.onPause()
        mViewModel.markAllMessageIsRead()
        mHandler.removeCallbacksAndMessages(null)
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceivedNotificationReceiver()
        // Leaves the chat thread only when the fragment itself is destroyed, not when just its
        // view is.
        mViewModel.leaveThread()
    }

    /**
     * Shows the success toast only for the SKU recorded by the soft-nodges offer. A null purchase
     * gives a null sku, which never equals a non-null id, so no toast appears.
     */
    override fun onVerifyProductSuccessfullyReceiver(purchase: Purchase?, skuType: String?) {
        if (isActivityFinishing())
            return

        if (mBuyingIAPId != null && purchase?.sku == mBuyingIAPId) {
            val view = SoftNodgesNotificationView(requireContext()).apply {
                bind(
                    R.drawable.ic_soft_nodges_buying_success,
                    getString(R.string.msg_soft_nodges_gift_buy_coin_offer_notification)
                )
            }
            MessageUtils.showCenterToast(view, gravity = Gravity.FILL)
        }
    }

    /**
     * Types 0 to 3 reload the friend model only when the notification's user is the current
     * participant; all other types are ignored.
     */
    override fun onReceivedNotification(type: Int, intent: Intent?) {
        Logger.d("$mTag -> onReceivedNotification, type: $type")

        intent ?: return
        val friendId = getFriendIdFromNotification(intent)
        when (type) {
            0, 1, 2, 3 -> {
                if (friendId > 0L) {
                    Logger.d("$mTag -> onReceivedNotification, mParticipantId: $mParticipantId, friendId: $friendId")
                    if (friendId > 0L && friendId == mParticipantId) {
                        mViewModel.reloadFriendModel(friendId)
                    }
                }
            }
        }
    }

    /**
     * Each observer is bound to viewLifecycleOwner, so callbacks stop when the view is destroyed
     * and are registered again with the next view.
     */
    private fun initViewModel() {
        // Every error hides the progress bar, but a message is shown only for values of type
        // Error.
        mViewModel.errorObserver.observe(viewLifecycleOwner, Observer {
            dismissProgressBar()
            when (it) {
                is Error -> onResponseError(clRoot, R.string.msg_getting_data_from_server_failed, it)
            }
        })
        mViewModel.creatingThreadObserver.observe(viewLifecycleOwner, Observer {
            if (it) {
                showProgressBar()
            } else {
                dismissProgressBar()
            }
        })
        // The top bar is first filled from the chat SDK user, which carries last-online data.
        // fillUserModel then overwrites the avatar and name from the UserModel and sets the
        // friend-dependent views. Suggestions are refreshed only after that.
        mViewModel.updateParticipantInfo.observe(viewLifecycleOwner, Observer {
            mChatParticipant?.also { updateTopBar(it) }
            if (mParticipant != null) {
                fillUserModel(mParticipant!!)
                showChatSuggestion()
            }
        })
        // Only hides the progress bar that loadData showed; the result itself is not used here.
        mViewModel.findExistingThreadResultObserver.observe(viewLifecycleOwner, Observer {
            dismissProgressBar()
        })
        // The date of the list's last element becomes the paging cursor; an empty list leaves both
        // the shown list and the cursor unchanged.
        mViewModel.lastMessageList.observe(viewLifecycleOwner, Observer {
            if (it.isNotEmpty()) {
                setMessageList(it)
                loadMoreDate = it.last().originalMessage.date
            }
        })
        mViewModel.reportUserSuccessObserver.observe(viewLifecycleOwner, Observer {
            dismissProgressBar()
            if (it) {
                MessageUtils.showCenterToast(layoutInflater
                    .inflate(R.layout.toast_black_report_sent, null, false))
            }
        })
        // Runs on any result value: it shows the toast and sets the local friend status to 5
        // before reloading. The broadcast that follows carries status 0.
        mViewModel.blockUserResultObserver.observe(viewLifecycleOwner, Observer {
            dismissProgressBar()
            MessageUtils.showCenterToast(layoutInflater
                .inflate(R.layout.toast_black_block_user_sent, null, false))
            mViewModel.updateFriendStatus(5)
            mViewModel.reloadFriendModel(mParticipantId)
            if (mParticipant != null) {
                fillUserModel(mParticipant!!)
                context?.also {
                    BroadcastUtil.sendFriendStatusUpdated(it, 0, mParticipant!!.id)
                }
            }
        })
        // Only a data value of exactly true counts as success; false or null just hides the
        // progress bar.
        mViewModel.unfriendSuccessObserver.observe(viewLifecycleOwner, Observer {
            dismissProgressBar()
            if (it.data == true) {
                MessageUtils.showCenterToast(layoutInflater
                    .inflate(R.layout.toast_unfriend_sent, null, false))
                mViewModel.updateFriendStatus(0)
                mViewModel.reloadFriendModel(mParticipantId)
                if (mParticipant != null) {
                    fillUserModel(mParticipant!!)
                    context?.also {
                        BroadcastUtil.sendFriendStatusUpdated(it, 0, mParticipant!!.id)
                    }
                }
            }
        })
        // The finally block reloads the participant and hides the progress bar even if inflating
        // the toast throws.
        mViewModel.addFriendResultObserver.observe(viewLifecycleOwner, Observer {
            try {
                MessageUtils.showCenterToast(layoutInflater
                    .inflate(R.layout.toast_friend_request_sent, null, false))
                mViewModel.updateFriendStatus(1)
                if (mParticipant != null) {
                    fillUserModel(mParticipant!!)
                }
            } finally {
                mViewModel.reloadFriendModel(mParticipantId)
                dismissProgressBar()
            }
        })
        // return@Observer on success still runs the finally block, so the reload and the
        // progress-bar dismissal happen on every path.
        mViewModel.acceptFriendRequestObserver.observe(viewLifecycleOwner, Observer {
            try {
                if (it != null) {
                    val response = it.model
                    if (response != null && response.isSuccess) {
                        MessageUtils.showCenterToast(layoutInflater
                            .inflate(R.layout.toast_added_to_friend_list, null, false))
                        mViewModel.updateFriendStatus(3)
                        if (mParticipant != null) {
                            fillUserModel(mParticipant!!)
                            context?.also {
                                BroadcastUtil.sendFriendStatusUpdated(
                                    it, 3, mParticipant!!.id)
                            }
                        }

                        return@Observer
                    }
                }

                // A response that is neither successful nor has an error only triggers the finally
                // block.
                if (it != null && it.hasError()) {
                    onResponseError(clRoot, R.string.msg_getting_data_from_server_failed, it.error)
                }
            } finally {
                mViewModel.reloadFriendModel(mParticipantId)
                dismissProgressBar()
            }
        })
        // Same structure as accept, but success shows no toast and sets status 0.
        mViewModel.declineFriendRequestObserver.observe(viewLifecycleOwner, Observer {
            try {
                if (it != null) {
                    val response = it.model
                    if (response != null && response.isSuccess) {
                        mViewModel.updateFriendStatus(0)
                        if (mParticipant != null) {
                            fillUserModel(mParticipant!!)
                            context?.also {
                                BroadcastUtil.sendFriendStatusUpdated(
                                    it, 0, mParticipant!!.id)
                            }
                        }

                        return@Observer
                    }
                }

                if (it != null && it.hasError()) {
                    onResponseError(clRoot, R.string.msg_getting_data_from_server_failed, it.error)
                }
            } finally {
                mViewModel.reloadFriendModel(mParticipantId)
                dismissProgressBar()
            }
        })
        // isLoading is cleared first so scrolling can request another page even when this page was
        // empty. An empty page keeps the old cursor.
        mViewModel.loadMoreMessage.observe(viewLifecycleOwner, Observer {
            isLoading = false
            if (it != null && it.isNotEmpty()) {
                addMessageList(it)
                loadMoreDate = it.last().originalMessage.date
            }
        })
        mViewModel.getOneTimeProductObserver.observe(viewLifecycleOwner, Observer {
            // A missing model gives an empty store list instead of leaving the old one.
            setCoinStoreList(it.model?.data ?: arrayListOf())
        })
        // Lets the view model move the cursor directly, overriding the value set from message
        // lists.
        mViewModel.lastMessageDate.observe(viewLifecycleOwner, Observer {
            loadMoreDate = it
        })
    }

    private fun initView() {
        pctTopBar?.also {
            it.onBackClick {
                activity?.onBackPressed()
            }
            it.onCallClick {
                if (mParticipant != null) {
                    OutgoingVideoChatActivity.startActivity(it.context, mParticipant!!)
                }
            }
            // Recomputed each time the menu asks. UNFRIEND is hidden when the add-friend panel is
            // visible, no participant is loaded, or they are not a friend. BLOCK is hidden only
            // when the participant is already blocked.
            it.onGetHideActionList {
                val hideActionList = arrayListOf<PrivateChatTopView.Action>()

                val participant = mParticipant
                val isFriendViewShowing = rafAddFriend != null && rafAddFriend?.visibility == View.VISIBLE
                if (isFriendViewShowing || participant == null || participant.isFriend.not()) {
                    hideActionList.add(PrivateChatTopView.Action.UNFRIEND)
                }

                if (participant != null && participant.isBlocked) {
                    hideActionList.add(PrivateChatTopView.Action.BLOCK)
                }

                hideActionList.toList()
            }
            it.onGotoProfileClick {
                if (mParticipant != null) {
                    // The third argument is true only when friendStatus equals 3.
                    ProfileActivity.startActivity(
                        it.context,
                        mParticipant!!.id,
                        mParticipant!!.friendStatus == 3
                    )
                }
            }
            it.onReportClick {
                if (mParticipant != null) {
                    report(it.context, mParticipant!!)
                }
            }
            it.onUnfriendClick {
                if (mParticipant != null) {
                    unfriend(it.context, mParticipant!!)
                }
            }
            it.onBlockClick {
                if (mParticipant != null) {
                    block(it.context, mParticipant!!)
                }
            }
        }
        imvInputMessage?.also {
            // The gift button is always made visible here; updateInputMessage and
            // updateFriendBlocked hide the whole input view instead.
            it.setGiftVisibility { View.VISIBLE }

            it.onGiftClick {
                // Verified female users get the diamond icon with one price colour and lose both
                // the send and buy-coin actions; everyone else gets the coin icon and a different
                // colour.
                val isMeFemale = mMe?.isVerifiedFemale ?: false
                val (giftGalleryTextColorPrice, giftGalleryPriceIcon) = when {
                    isMeFemale ->
                        Color.parseColor("#fba2ff") to R.drawable.ic_gift_gallery_gift_diamond
                    else ->
                        Color.parseColor("#ffee00") to R.drawable.ic_gift_gallery_gift_coin
                }
                val showSendAction = isMeFemale.not()
                val showBuyCoinAction = isMeFemale.not()
                // Both flags hold the same value, so the order in which they are passed to the
                // private overload makes no difference.
                showGiftGallery(it.context, isMeFemale, giftGalleryPriceIcon, giftGalleryTextColorPrice,
                    showSendAction, showBuyCoinAction)
            }
        }
        rvChatBox?.also {
            // Marks paging as in progress and asks for messages before the current cursor, using
            // id 0 when the current user is unknown.
            setOnLoadMoreListener(it) {
                isLoading = true
                mViewModel.loadMoreMessage(mMe?.id ?: 0L, mParticipantId, loadMoreDate)
            }
        }
    }

    /**
     * Overload for the chat SDK user: lastOnlineToPair yields the text data and a type, and the
     * online indicator is on only when that type is Type.ONLINE.
     */
    private fun updateTopBar(chatUser: User) {
        pctTopBar?.also {
            val lastOnlineAndDrawableId = chatUser.lastOnlineToPair()
            it.updateParticipantLastOnline(ChatLastOnlineTextProvider(it, lastOnlineAndDrawableId), {
                lastOnlineAndDrawableId.second == Type.ONLINE
            })
            it.updateParticipantUserInfo({
                chatUser.userAvatarUrl
            }, {
                chatUser.getDisplayName(mIsParticipantFriend)
            })
        }
    }

    /**
     * A blocked participant gets only the top bar update, then every interactive view is hidden.
     * Otherwise the input box and the add-friend panel are set from the friend state.
     */
    private fun fillUserModel(userModel: UserModel) {
        when {
            userModel.isBlocked -> {
                updateTopBar(userModel)
                updateFriendBlocked()
            }
            else -> {
                updateTopBar(userModel)
                updateInputMessage(userModel)
                updateRequireAddFriendView(userModel)
            }
        }
    }

    /**
     * Call and more-actions buttons are shown only for friends, so non-friends cannot start a call
     * from here.
     */
    private fun updateTopBar(userModel: UserModel) {
        pctTopBar?.also {
            with (userModel) {
                it.updateParticipantUserInfo({ avatarUrl }, { getDisplayName(mIsParticipantFriend) })
            }
            val friendVisibility = if (userModel.isFriend) View.VISIBLE else View.GONE
            it.setCallViewVisibility { friendVisibility }
            it.setMoreActionVisibility { friendVisibility }
        }
    }

    /**
     * Input and suggestions are shown only for friends, and suggestions also need at least one
     * adapter item. Example: a friend with zero suggestions gets GONE. An open gift gallery is
     * dismissed when the user is not a friend.
     */
    private fun updateInputMessage(user: UserModel) {
        val isUserFriend = user.isFriend
        val userFriendVisibility = if (isUserFriend) View.VISIBLE else View.GONE
        imvInputMessage?.also {
            it.visibility = userFriendVisibility
        }
        val suggestionViewItemCount = rvChatSuggestion?.adapter?.itemCount ?: 0
        rvChatSuggestion?.also {
            it.visibility = when (suggestionViewItemCount > 0) {
                true -> userFriendVisibility
                else -> View.GONE
            }
        }
        if (userFriendVisibility == View.GONE) {
            val dialog = giftGalleryDialog
            if (dialog != null) {
                dialog.dismiss()
            }
        }
    }

    /**
     * The branches are checked in order, so the first matching flag wins. A user who is not a
     * friend, not requesting, not requested and not a stranger is treated like a blocked one.
     */
    private fun updateRequireAddFriendView(user: UserModel) {
        rafAddFriend?.also {
            when {
                user.isFriend -> {
                    it.visibility = View.GONE
                }
                user.isRequestingFriend -> {
                    it.showPendingAddFriend()
                    it.visibility = View.VISIBLE
                }
                user.isRequestedFriend -> {
                    it.showAcceptOrDeclineFriend({
                        showProgressBar()
                        // The add-friend price falls back to 0.0f when no internal product is
                        // loaded. The participant id is passed in two argument positions.
                        val addFriendPrice = mViewModel.appShareData.addFriendInternalProduct?.price ?: 0.0f
                        val isUsedFeaturesFree = mViewModel.appSharedPref.userModel?.isUsedFeaturesFree ?: false
                        // getScreenName in this class always returns a non-null constant, so the
                        // !! does not throw here.
                        mViewModel.acceptFriendRequest(mParticipantId, isUsedFeaturesFree,
                            getScreenName()!!, addFriendPrice, mParticipantId)
                    }, {
                        showProgressBar()
                        mViewModel.declineFriendRequest(mParticipantId, mParticipantId)
                    }, {
                        user.getDisplayName(false)
                    })

                    it.visibility = View.VISIBLE
                }
                user.isStranger -> {
                    val iapModel = mAppShareData.addFriendInternalProduct
                    it.showAddFriend({
                        showProgressBar()
                        mViewModel.addFriend(mParticipantId)
                    }, {
                        // The price lambda reads the product captured when this branch ran, not
                        // the current one, and gives 0 when none was loaded.
                        iapModel?.priceAsInt ?: 0
                    })
                    it.visibility = View.VISIBLE
                }
                else -> {
                    updateFriendBlocked()
                }
            }
        }
    }

    /**
     * Hides the add-friend panel, input, suggestions, call and more-actions, then closes the gift
     * gallery if it exists.
     */
    private fun updateFriendBlocked() {
        rafAddFriend?.visibility = View.GONE
        imvInputMessage?.visibility = View.GONE
        rvChatSuggestion?.visibility = View.GONE
        pctTopBar?.also {
            it.setCallViewVisibility { View.GONE }
            it.setMoreActionVisibility { View.GONE }
        }
        val giftGallery = giftGalleryDialog
        if (giftGallery != null) {
            giftGallery.dismiss()
        }
    }

    /**
     * Does nothing when suggestions are disabled or already showing. Otherwise it picks the list
     * by both users' verified-female flags and shows it only for friends with a non-empty list,
     * hiding the view in every other case.
     */
    private fun showChatSuggestion() {
        if (mIsSuggestionEnabled && mIsSuggestionListShowing.not()) {
            val isMeFemale = mMe?.isVerifiedFemale ?: false
            val participantGender = mParticipant?.isVerifiedFemale ?: false
            val suggestionList = mAppShareData.getSuggestionList(isMeFemale, participantGender)
            if (mIsParticipantFriend && suggestionList.isNotEmpty()) {
                showChatSuggestion(suggestionList)
            } else {
                rvChatSuggestion?.visibility = View.GONE
            }
        }
    }

    private fun loadData() {
        // -1 marks "no id", so a bundle without the key ends the screen just like an invalid id.
        var userId = -1L
        if (arguments != null && arguments!!.containsKey("INTENT_USER_ID")) {
            userId = arguments!!.getLong("INTENT_USER_ID", -1L)
        }
        if (userId <= 0L) {
            activity?.finish()
            return
        }

        // The progress bar is hidden later by findExistingThreadResultObserver or an error.
        showProgressBar()
        mViewModel.observerChatParticipantModel(userId)
    }

    // Falls back to the blocker id when the notification carries no friend id
    private fun getFriendIdFromNotification(intent: Intent): Long {
        // Example: a friend id of 7 is returned as is; a friend id of 0 with a blocker id of 42
        // gives 42; when neither extra is present the result is 0, which onReceivedNotification
        // ignores.
        val friendId = if (intent.hasExtra("NOTIFICATION_FRIEND_ID")) {
            intent.getLongExtra("NOTIFICATION_FRIEND_ID", 0L)
        } else {
            0L
        }
        return if (friendId <= 0L && intent.hasExtra("NOTIFICATION_BLOCKER_ID")) {
            intent.getLongExtra("NOTIFICATION_BLOCKER_ID", 0L)
        } else {
            friendId
        }
    }

    /**
     * These three overrides hand the synthetic layout views to the base class; each is null while
     * no view exists.
     */
    override val inputMessageView: InputMessageView? get() {
        return imvInputMessage
    }

    override val suggestionView: RecyclerView? get() {
        return rvChatSuggestion
    }

    override val chatBoxView: RecyclerView? get() {
        return rvChatBox
    }

    /**
     * Only friends can send a gift from a message. The gift is found by category and id, an
     * unknown gift is ignored, and the quantity comes from the tapped message.
     */
    override fun onSendGiftClick(model: OnMessageModelListener<Message>, position: Int) {
        if (mIsParticipantFriend) {
            val gift = mAppShareData.findGift(model.giftCategoryId, model.giftId)

            if (gift != null) {
                sendGift(gift, model.giftQuantity, SendFrom.SUGGESTION, true)
            }
        }
    }

    override fun onAcceptFriendClick(model: OnMessageModelListener<Message>, position: Int) {
    }

    /**
     * Copies the suggestion with the current user as sender. Add-friend requests also carry the
     * add-friend coin and gem prices, each 0 when no product is loaded. Sending still has to pass
     * canSendSuggestion.
     */
    override fun onSendSuggestionClick(suggestion: SuggestionModel, position: Int) {
        val me = mMe
        val suggestionModel =
            when (suggestion.isRequestAddFriend) {
                true -> {
                    val addFriendInternalProduct = mAppShareData.addFriendInternalProduct
                    suggestion.cloneSuggestion(
                        senderId = me?.id ?: 0L,
                        senderName = "${me?.getDisplayName() ?: ""}",
                        senderAvatar = me?.avatarUrl ?: "",
                        viewerIsFemale = me?.isVerifiedFemale ?: false,
                        beAFriendCoin = addFriendInternalProduct?.priceAsInt ?: 0,
                        beAFriendGem = addFriendInternalProduct?.gemsValue ?: 0,
                        location = mLocation
                    )
                }
                else -> {
                    suggestion.cloneSuggestion(
                        senderId = me?.id ?: 0L,
                        senderName = "${me?.getDisplayName() ?: ""}",
                        senderAvatar = me?.avatarUrl ?: "",
                        viewerIsFemale = me?.isVerifiedFemale ?: false,
                        location = mLocation
                    )
                }
            }

        if (canSendSuggestion(suggestionModel)) {
            sendSuggestion(suggestionModel, mParticipantId, "Private chat detail")
        }
    }

    override fun onSendTextClick(text: String) {
        // The elvis return runs before the call, so nothing is sent while the current user is
        // unknown.
        sendTextMessage(text, mMe ?: return)
    }

    override fun onReceiveGift(rtcGiftModel: RtcGiftModel, originalMessage: Message?) {
        // The counter is increased before the duplicate check, so a message that is then dropped
        // still counts as received.
        UserAnalytic.increasePrivateChatReceived()

        receiveGift(rtcGiftModel, originalMessage)
    }

    override fun onReceiveSuggestion(rtcSuggestionModel: RtcSuggestionModel, originalMessage: Message?) {
        UserAnalytic.increasePrivateChatReceived()

        receiveSuggestion(rtcSuggestionModel, originalMessage)
    }

    override fun onReceiveTextMessage(msg: Message) {
        UserAnalytic.increasePrivateChatReceived()

        receiveTextMessage(msg)
    }

    /**
     * Only messages whose sender entity id equals the participant id as a string are added.
     * Example: participant 42 and sender "42" pass; the user's own echoed messages do not.
     */
    private fun receiveTextMessage(msg: Message) {
        if (shouldNotAddMessage(msg)) {
            return
        }

        val senderId = msg.sender.entityID
        val participant = mParticipant
        val participantId = mParticipantId
        val participantName = mParticipantName
        if (participantId.toString() == senderId) {
            val participantAvatarUrl = participant?.avatarUrl ?: ""
            val participantIsVerifiedFemale = participant?.isVerifiedFemale == true
            val singleMessage = SingleMessageModel(
                msg, participantName, participantId,
                participantAvatarUrl, participantIsVerifiedFemale, msg.text ?: "", mLocation)
            addTextMessage(singleMessage)
        }
    }

    /**
     * Needs suggestions enabled, a stranger receiver for add-friend requests, and enough coins
     * when the request is the user's own. The terms short-circuit, so checkNotEnoughCoin runs, and
     * can open the store, only when the earlier terms passed.
     */
    private fun canSendSuggestion(suggestion: SuggestionModel): Boolean {
        return mIsSuggestionEnabled
                && (mIsReceiverStranger || suggestion.isRequestAddFriend.not())
                && (!suggestion.isMyMessage(mMe?.id?.toString() ?: "-1")
                || suggestion.isRequestAddFriend.not()
                || checkNotEnoughCoin(suggestion.addFriendCoin).not())
    }

    /**
     * The duplicate check needs an original message. A gift id that is not in the local catalogue
     * drops the whole event, including its chat entry.
     */
    private fun receiveGift(rtcGiftModel: RtcGiftModel, originalMessage: Message?) {
        if (originalMessage != null && shouldNotAddMessage(originalMessage)) {
            return
        }

        val gift = mAppShareData.findGift(rtcGiftModel.categoryId, rtcGiftModel.id)
        if (gift != null) {
            val myName = mMe?.getDisplayName() ?: ""
            // The participant is named as sender and the current user as receiver, the reverse of
            // sendGift.
            val message = getString(
                R.string.msg_send_gift,
                mParticipantName, myName, rtcGiftModel.quantity.toString(), gift.name
            )
            val showAnimNotification = gift.isAnim
            // Animated gifts show the participant's avatar with the notification flag; others show
            // the gift image.
            val giftImage = when {
                showAnimNotification -> mParticipant?.avatarUrl ?: ""
                else -> gift.giftImageUrl
            }
            scheduleShowGiftAnim(gift, message, giftImage, message, gift.giftThumbUrl, showAnimNotification)

            // Gems are added only locally: gemsValue times quantity, e.g. 10 times 3 adds 30.
            if (mMe?.isVerifiedFemale == true) {
                mAppSharedPref.plusGemLocally(gift.gemsValue * rtcGiftModel.quantity)
            }

            if (originalMessage != null) {
                val singleMessage = PrivateGiftNotificationModel(
                    originalMessage, mParticipantName, mParticipantId,
                    mParticipant?.avatarUrl ?: "", mParticipant?.isVerifiedFemale ?: false,
                    message, mLocation, gift.giftThumbUrl)
                addTextMessage(singleMessage)
            }
        }
    }

    /**
     * Looks the suggestion up by id in the translated list for the two users' flags; an unknown id
     * is dropped. The copy names the participant as sender and is tagged Location.PRIVATE.
     */
    private fun receiveSuggestion(rtcSuggestionModel: RtcSuggestionModel, originalMessage: Message?) {
        if (originalMessage != null && shouldNotAddMessage(originalMessage)) {
            return
        }

        val isMeFemale = mMe?.isVerifiedFemale ?: false
        val participantGender = mParticipant?.isVerifiedFemale ?: false
        val suggestion = mAppShareData.getTranslatedSuggestionList(isMeFemale, participantGender)
            .find { rtcSuggestionModel.id == it.id }
        if (suggestion != null) {
            val suggestionModel =
                when (suggestion.isRequestAddFriend) {
                    true -> {
                        val addFriendInternalProduct = mAppShareData.addFriendInternalProduct
                        suggestion.cloneSuggestion(
                            senderId = mParticipantId,
                            senderName = mParticipantName,
                            senderAvatar = mParticipant?.avatarUrl ?: "",
                            viewerIsFemale = mParticipant?.isVerifiedFemale ?: false,
                            beAFriendCoin = addFriendInternalProduct?.priceAsInt ?: 0,
                            beAFriendGem = addFriendInternalProduct?.gemsValue ?: 0,
                            location = Location.PRIVATE
                        )
                    }
                    else -> {
                        suggestion.cloneSuggestion(
                            senderId = mParticipantId,
                            senderName = mParticipantName,
                            senderAvatar = mParticipant?.avatarUrl ?: "",
                            viewerIsFemale = mParticipant?.isVerifiedFemale ?: false,
                            location = Location.PRIVATE
                        )
                    }
                }

            if (originalMessage != null) {
                suggestionModel.setOriginalMessage(originalMessage)
            }
            addSuggestion(suggestionModel)
        }
    }

    /**
     * Synchronized on the fragment instance. The dismiss listener resets the animation container
     * only when neither the gallery nor the coin store is still showing, so moving from the
     * gallery to the store keeps the offset.
     */
    @Synchronized
    private fun showGiftGallery(context: Context, isFemale: Boolean, @DrawableRes giftPriceIcon: Int,
                                @ColorInt giftPriceTextColor: Int, showBuyCoinAction: Boolean,
                                showSendAction: Boolean) {
        showGiftGallery(context, isFemale, giftPriceIcon, giftPriceTextColor,
            showBuyCoinAction, showSendAction, {
                mAppShareData.giftCategories
            }, {
                showCoinStore(context)
            }, { gift: GiftModel, qty: Int ->
                sendGift(gift, qty, SendFrom.GIFT_STORE, true)
            }).setOnDismissListener {
            val shouldRemoveAnimManagerBottomPadding = coinStoreDialog?.isShowing != true
                    && giftGalleryDialog?.isShowing != true
            when {
                shouldRemoveAnimManagerBottomPadding -> {
                    correctGiftAnimManagerView({ 0 }, { Gravity.BOTTOM }, 0)
                }
                else -> Unit
            }
        }
        // The height lambda is read when the delayed runnable runs, so waiting 350 ms while the
        // height is still 0 or less lets a height measured in the meantime be used.
        val delayTime = when {
            giftGalleryHeight > 0 -> 0L
            else -> 350L
        }
        correctGiftAnimManagerView({ giftGalleryHeight }, { Gravity.CENTER }, delayTime)
    }

    /**
     * Shows the balance as a string, "0" when unknown. A purchase goes to the host with a payload
     * labelled "Gifts Store Popup", and products are fetched only when the store has no data yet.
     */
    @Synchronized
    private fun showCoinStore(context: Context) {
        showCoinStore(context, mMe?.balanceAsString ?: "0") {
            val analyticPayload = it.toAnalyticPayload(mMe?.id ?: 0L, "Gifts Store Popup", "")
            mListener?.onBuyProduct(it, analyticPayload)
        }.setOnDismissListener {
            val shouldRemoveAnimManagerBottomPadding = coinStoreDialog?.isShowing != true
                    && giftGalleryDialog?.isShowing != true
            when {
                shouldRemoveAnimManagerBottomPadding -> {
                    correctGiftAnimManagerView({ 0 }, { Gravity.BOTTOM }, 0)
                }
                else -> Unit
            }
        }
        if (!hasData) {
            mViewModel.getOneTimeProduct()
        }
        val delayTime = when {
            coinStoreHeight > 0 -> 0L
            else -> 350L
        }
        correctGiftAnimManagerView({ coinStoreHeight }, { Gravity.CENTER }, delayTime)
    }

    /**
     * Posts the change to the animation container after the delay; the first lambda's value is set
     * as the container's top padding and the second as its gravity. Nothing happens when the
     * container is absent.
     */
    private fun correctGiftAnimManagerView(
        paddingBottom: () -> Int,
        gravity: () -> Int,
        delayTime: Long
    ) {
        view!!.amAnimManager?.lnAnimContainer?.also {
            it.postDelayed({
                it.setPadding(0, paddingBottom(), 0, 0)
                it.gravity = gravity()
            }, delayTime)
        }
    }

    override fun getScreenName(): String? =
        "Private Chat"

    /**
     * Tells the base class to lay the chat list out in reverse order.
     */
    override fun isReverseChatBoxLayout() = true

    /**
     * Verified female users cannot send gifts. The cost is giftAmount times count, e.g. 50 times 3
     * = 150, and a shortfall aborts after checkNotEnoughCoin has opened an offer or the store.
     */
    private fun sendGift(gift: GiftModel, numberOfGift: Int, sendFrom: SendFrom, isPurchased: Boolean) {
        val myName = mMe?.getDisplayName() ?: ""
        if (mMe?.isVerifiedFemale == true) return
        val needCoins = gift.giftAmount * numberOfGift
        if (checkNotEnoughCoin(needCoins)) return

        val message = getString(R.string.msg_send_gift, myName, mParticipantName, numberOfGift.toString(), gift.name)

        // The animation plays at once, before the send is confirmed.
        scheduleShowGiftAnim(gift, message, gift.giftThumbUrl)
        // The lambda adds the chat entry only when the base sendGift calls back with the sent
        // message.
        sendGift(gift, numberOfGift, mParticipantId, "Private chat detail", sendFrom, isPurchased, {
            val singleMessage = PrivateGiftNotificationModel(it, myName,
                mMe?.id ?: 0L, mMe?.avatarUrl ?: "", mMe?.isVerifiedFemale ?: false,
                message, mLocation, gift.giftThumbUrl)
            addTextMessage(singleMessage)
        }, null)

        // Coins are deducted locally right after the send call, without waiting for its callback.
        mAppSharedPref.minusCoinLocally(needCoins)
    }

    /**
     * Returns true on a shortfall even when there is no context to show UI. Example: a cost of 120
     * with an offer amount of 100 opens the full coin store; a cost of 80 shows the offer.
     */
    private fun checkNotEnoughCoin(cost: Int): Boolean {
        if (mViewModel.isNotEnoughCoin(cost)) {
            context?.also {
                MessageUtils.showToast(it, it.getString(R.string.msg_you_do_not_enough_coin))
                val softNodgesOffer = mAppShareData.softNodgesPropertyOffer
                if (softNodgesOffer != null && cost <= softNodgesOffer.amount) {
                    showSoftNodgesCoinOffer(it, mMe, softNodgesOffer)
                } else {
                    showCoinStore(it)
                }
            }

            return true
        }

        return false
    }

    /**
     * Records the chosen offer's product id before buying, so the later purchase verification
     * shows the success toast. The payload is labelled "Coins Packages Popup", and the trailing
     * lambda does nothing.
     */
    private fun showSoftNodgesCoinOffer(context: Context,
                                        userModel: UserModel?,
                                        offer: OneTimeProductModel)
    {
        showSoftNodgesCoinOffer(context, SoftNodges.Type.GIFT, getString(R.string.msg_soft_nodges_dlg_top_description,
            userModel?.getDisplayName() ?: ""), offer, { _, opm ->
            mBuyingIAPId = opm.iapProductId
            val analyticPayload = opm.toAnalyticPayload(userModel?.id ?: 0L, "Coins Packages Popup", "")
            mListener?.onBuyProduct(opm, analyticPayload)
        }) {}
    }

    private fun sendTextMessage(text: String, sender: UserModel) {
        // The chat entry is built in the callback from the sender's profile and the original text.
        sendTextMessage(text, "Private chat detail") {
            val singleMessage = SingleMessageModel(
                it,
                sender.getDisplayName(), sender.id,
                sender.avatarUrl, sender.isVerifiedFemale,
                text, mLocation)
            addTextMessage(singleMessage)
        }
    }

    private fun report(context: Context, user: UserModel) {
        // Shows the progress bar and passes the selected report type ids as a read-only list.
        ReportDialog(context, user.id, object : ReportDialog.OnSendReportClickListener {
            override fun onSendReportClick(reportedUserId: Long, reportTypeIds: ArrayList<Int>) {
                showProgressBar()
                mViewModel.reportUser(reportTypeIds.toList(), reportedUserId)
            }
        }).show()
    }

    private fun unfriend(context: Context, user: UserModel) {
        // The dialog is shown before its message and buttons are set. Only the positive button
        // starts the request, and its result comes back through unfriendSuccessObserver.
        ConfirmDialog(context).also { dialog ->
            dialog.show()
            dialog.setMessage(getString(R.string.msg_unfriend, user.getDisplayName() ?: ""))
            dialog.setNegativeButton({
                dialog.dismiss()
            })
            dialog.setPositiveButton({
                dialog.dismiss()
                showProgressBar()
                mViewModel.unfriend(user.id)
            })
        }
    }

    private fun block(context: Context, user: UserModel) {
        // Same flow as unfriend; the result arrives through blockUserResultObserver.
        ConfirmDialog(context).also { dialog ->
            dialog.show()
            dialog.setMessage(getString(R.string.msg_block_user))
            dialog.setNegativeButton({
                dialog.dismiss()
            })
            dialog.setPositiveButton({
                dialog.dismiss()
                showProgressBar()
                mViewModel.blockUser(user.id)
            })
        }
    }

    /**
     * A message is dropped when its entity id is already listed, or when its date is at or before
     * the cursor. Example: with a cursor of 10:00, a 10:00 message is skipped and a 10:01 one is
     * kept. A null cursor or date leaves only the duplicate check.
     */
    private fun shouldNotAddMessage(message: Message): Boolean {
        return run {
            message.date
        }.let { messageDate ->
            loadMoreDate.let { loadMoreDate ->
                isMessageInList(message.entityID)
                        || loadMoreDate != null && messageDate != null && !messageDate.after(loadMoreDate)
            }
        }
    }
}
