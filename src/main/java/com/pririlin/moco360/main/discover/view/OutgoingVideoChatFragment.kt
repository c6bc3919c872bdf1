/*
 * Runs the caller side of a direct video call. Once the view exists, the fragment registers its
 * view-model observers, hides the participant and action views, and asks the view model to place a
 * call for the host's user. The call result is stored in mSearchFriendModel and leads to
 * connectChannel, or to finishActivity when data is missing or the request fails. Base-class
 * callbacks then switch the waiting overlay, the mic icon and the local preview. Every exit goes
 * through finishActivity, which disconnects, reports the ENDED state and clears the stored call
 * data.
 */
package com.pririlin.moco360.main.discover.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.pririlin.moco360.R
import com.pririlin.moco360.analytic.AnalyticPayload
import com.pririlin.moco360.base.model.BaseResponseModel
import com.pririlin.moco360.base.model.Gender
import com.pririlin.moco360.base.model.ImageUtils
import com.pririlin.moco360.base.model.MessageUtils
import com.pririlin.moco360.base.model.RemoteConfig
import com.pririlin.moco360.base.model.ResponseModel
import com.pririlin.moco360.base.model.UserModel
import com.pririlin.moco360.base.model.WrapperResponseModel
import com.pririlin.moco360.base.view.ConfirmDialog
import com.pririlin.moco360.base.view.ReportDialog
import com.pririlin.moco360.main.discover.model.EffectModel
import com.pririlin.moco360.main.discover.model.RoomState
import com.pririlin.moco360.main.discover.model.SearchFriendModel
import com.pririlin.moco360.main.discover.viewmodel.DirectVideoChatViewModel
import com.pririlin.moco360.main.message.view.InputMessageView
import com.pririlin.moco360.store.model.OneTimeProductModel

import de.hdodenhof.circleimageview.CircleImageView

import java.util.ArrayList

/**
 * Each view property below runs findViewById on requireView() every time it is read, so reading
 * one before the view is created or after it is destroyed throws instead of returning null.
 */
class OutgoingVideoChatFragment : DirectVideoChatFragment() {
    private var mListener: OnFragmentInteractionListener? = null
    /**
     * The call target returned by the make-call request. It is used for hang-up, reporting and
     * matching cancellation notices. It is null before the response arrives and again after an
     * ENDED update.
     */
    var mSearchFriendModel: SearchFriendModel? = null
    /**
     * Last value passed to onUpdateDuration. It is reset to 0 when the participant connects and
     * after the ENDED update.
     */
    private var mDuration: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here and unregistered in onDestroy, so notifications are received for the
        // whole fragment lifetime, not only while the view exists.
        registerReceivedNotificationReceiver()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_outgoing_video_chat, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are registered before makeVideoChat sends the request that feeds
        // makeVideoChatObserver.
        initViewModel()
        initView()

        // send request for outgoing video chat
        makeVideoChat()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement the listener; attaching to any other context throws at
        // once.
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

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceivedNotificationReceiver()
    }

    interface OnFragmentInteractionListener : OnDirectVideoChatFragmentListener {
        val userModel: UserModel?
        fun onBuyProduct(buyProduct: OneTimeProductModel, payload: AnalyticPayload?)
    }

    /********************************************************************
     * Override functions
     ********************************************************************/
    override val parentLocalContainer: ViewGroup? get() {
        return requireView().findViewById(R.id.flLocalParticipant)
    }

    override val localContainer: ViewGroup? get() {
        return requireView().findViewById(R.id.flLocalContainer)
    }

    override val remoteContainer: ViewGroup? get() {
        return requireView().findViewById(R.id.flRemoteContainer)
    }

    override val coverVideoView: View? get() {
        return requireView().findViewById(R.id.vCoverVideo)
    }

    override fun isLocked(): Boolean {
        // Input counts as locked while any dialog in mBaseDialog is showing or the host reports a
        // purchase in progress; a detached fragment (null listener) counts as not buying.
        return (mBaseDialog != null && mBaseDialog!!.isShowing) || mListener?.onBuyingProduct() == true
    }

    override val rightActionView: VideoChatRightActionView? get() {
        return requireView().findViewById(R.id.ravRightAction)
    }

    override val giftActionView: VideoChatGiftActionView? get() {
        return requireView().findViewById(R.id.gaGiftAction)
    }

    override val bottomActionView: VideoChatBottomActionView? get() {
        return requireView().findViewById(R.id.bavBottomAction)
    }

    override val giftAnimManagerView: VideoChatAnimManagerView? get() {
        return requireView().findViewById(R.id.amAnimManager)
    }

    override val effectListView: EffectListView? get() {
        return requireView().findViewById(R.id.flvEffectList)
    }

    override val softNodgesGiftView: SoftNodgesGiftView? get() {
        // When the remote flag is off the base class receives null and gets no soft-nudge view at
        // all.
        return if (!RemoteConfig.isGiftSoftNodgesEnabled) null else requireView().findViewById(R.id.snvSoftNodgesGift)
    }

    override val touchToCloseEffectListView: View? get() {
        return requireView().findViewById(R.id.vBackground)
    }

    override val suggestionView: RecyclerView? get() {
        return requireView().findViewById(R.id.rvChatSuggestion)
    }

    override val participantInterestView: LinearLayout? get() {
        // There is no interest list here; initView hides lnParticipantInterest instead.
        return null
    }

    override val inputMessageView: InputMessageView? get() {
        return requireView().findViewById(R.id.imvInputMessage)
    }

    override val chatBoxView: RecyclerView? get() {
        return requireView().findViewById(R.id.rvChatBox)
    }

    /**
     * Left empty, so base-class calls to the search progress, effect selection, next-friend and
     * effect-list hooks have no effect on this screen.
     */
    override fun onUpdateSearchProgress(byPercent: Int) {
        // do nothing
    }

    override fun onSelectEffect(effectModel: EffectModel) {
        // do nothing
    }

    override fun onSearchNextFriend() {
        // do nothing
    }

    override fun onSwitchCamera() {
        mListener?.onSwitchCamera()
    }

    override fun onMicrophoneMute(isMicrophoneMute: Boolean) {
        // The mic button shows the off icon while muted and the normal icon otherwise; nothing
        // happens if the bottom bar or its icon is missing.
        requireView().findViewById<VideoChatBottomActionView>(R.id.bavBottomAction)?.ivMic?.let { ivMic ->
            ivMic.setImageDrawable(
                if (isMicrophoneMute) AppCompatResources.getDrawable(ivMic.context, R.drawable.ic_video_chat_mic_off) else AppCompatResources.getDrawable(ivMic.context, R.drawable.ic_video_chat_mic)
            )
        }
    }

    override fun onWaitingForFriendVideo(isWaiting: Boolean) {
        // The outgoing overlay stays visible while the friend's video is awaited and is removed
        // once it arrives.
        setOutgoingVideoChatVisibility(if (isWaiting) View.VISIBLE else View.GONE)
    }

    override fun onForceEndCall() {
        finishActivity()
    }

    override fun onParticipantConnected(participantGender: Gender) {
        // The duration restarts at 0 when the call connects, and COMPLETED is reported with a
        // duration of 0.
        mDuration = 0L
        updateVideoChat(RoomState.COMPLETED, 0)

        val flLocalParticipant = requireView().findViewById<FrameLayout>(R.id.flLocalParticipant)
        flLocalParticipant?.visibility = View.VISIBLE

        // Clearing the flag first makes toggleAction start from the not-showing state.
        mIsActionShowing = false
        toggleAction()
        setOutgoingVideoChatVisibility(View.GONE)
    }

    override fun getScreenName(): String? {
        return null
    }

    override fun onCannotConnectChannel(reason: BaseVideoChatFragment.Reason) {
        finishActivity()
    }

    override val timeOutInSecond: Int get() {
        return DEFAULT_WAITING_FOR_DIRECT_CALL_TIMEOUT
    }

    override fun onConnectChannelResult(isSuccess: Boolean, isParticipantFemale: Boolean) {
        // Success needs no work here; any failure ends the screen.
        if (!isSuccess) {
            finishActivity()
        }
    }

    override fun onGetEffectList() {
        // do nothing
    }

    override fun onUpdateDuration(duration: Long) {
        mDuration = duration
    }

    override fun onReceivedNotification(type: Int, intent: Intent?) {
        // Notifications that arrive while the activity is already closing are ignored.
        if (isActivityFinishing()) {
            return
        }

        // 8: the other side cancelled the video chat
        if (type == 8 &&
            intent != null &&
            intent.hasExtra("NOTIFICATION_VIDEO_CHAT_ID")
        ) {
            // The -1 default can only come back if the stored extra is -1 or not a Long, because
            // hasExtra has already been checked.
            val removedUserID = intent.getLongExtra("NOTIFICATION_VIDEO_CHAT_ID", -1)
            if (removedUserID != -1L && mSearchFriendModel != null) { // -1: empty
                // Only a cancellation for the callee of this call counts. For example, extra 42
                // with mSearchFriendModel.id 42 shows the dialog, while extra 43, or any id before
                // the call response arrives, is ignored.
                if (removedUserID == mSearchFriendModel?.id) {
                    showFriendNotAnswerDialog()
                }
            }
        }
    }

    override fun onBuyProduct(buyProduct: OneTimeProductModel, payload: AnalyticPayload?) {
        mListener?.onBuyProduct(buyProduct, payload)
    }

    /********************************************************************
     * UI functions
     ********************************************************************/
    private fun initView() {
        // The avatar and name views are filled from the host's user model, with an empty string
        // when it is null.
        val userModel = mListener?.userModel

        // Hide participant view
        requireView().findViewById<FrameLayout>(R.id.flLocalParticipant)?.visibility = View.GONE
        // The participant info stays hidden until updateParticipantInfo runs with the call
        // response.
        requireView().findViewById<VideoChatParticipantView>(R.id.pvParticipantInfo)?.visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.lnParticipantInterest)?.visibility = View.GONE

        // Toolbar
        initToolbarView()

        // VideoChatRightActionView
        requireView().findViewById<VideoChatRightActionView>(R.id.ravRightAction)?.run {
            // The right and bottom action bars start hidden; onParticipantConnected brings them
            // back through toggleAction.
            visibility = View.GONE

            // Reporting does nothing until the call response has supplied a user.
            ivReport.setOnClickListener { mSearchFriendModel?.run { user?.let { reportFriend(it) } } }
        }

        // VideoChatBottomActionView
        requireView().findViewById<VideoChatBottomActionView>(R.id.bavBottomAction)?.run {
            visibility = View.GONE

            ivEndCall.setOnClickListener { finishActivity() }
        }

        requireView().findViewById<ImageView>(R.id.ivHangUp)?.run {
            setOnClickListener {
                // hang up video chat
                mSearchFriendModel?.let {
                    // The hang-up request is sent only when a call target is known, but the screen
                    // closes either way.
                    mViewModel.hangUpVideoChat(it.id)
                }

                finishActivity()
            }
        }

        ImageUtils.loadImage(requireView().findViewById<CircleImageView>(R.id.ivParticipantAvatar), userModel?.avatarUrl ?: "")
        requireView().findViewById<TextView>(R.id.tvParticipantName)?.run {
            text = userModel?.getDisplayName() ?: ""
        }
    }

    /********************************************************************
     * ViewModel functions
     ********************************************************************/
    private fun initViewModel() {
        // Make video chat request results
        mViewModel.makeVideoChatObserver
            .observe(viewLifecycleOwner, object : Observer<WrapperResponseModel<ResponseModel<SearchFriendModel>>> {
                override fun onChanged(response: WrapperResponseModel<ResponseModel<SearchFriendModel>>?) {
                    try {
                        if (isActivityFinishing()) {
                            return
                        }

                        // A response with no data goes to the error branch below; a response with
                        // data stores it before any checks are made.
                        val model = response?.model?.data
                        model?.run {
                            mSearchFriendModel = response.model?.data
                            // The local copy lets the null check below smart-cast, which the
                            // mutable field cannot.
                            val tempSearchFriendModel = mSearchFriendModel

                            val user = response.model?.data?.user
                            updateParticipantInfo(user)

                            // Participant info is updated first, then a missing model or user ends
                            // the call instead of connecting.
                            if (tempSearchFriendModel == null || user == null) {
                                finishActivity()
                            } else {
                                connectChannel(tempSearchFriendModel)
                            }
                        } ?: run {
                            // The error is shown and finishActivity is passed as its callback.
                            onResponseError(null, R.string.msg_getting_data_from_server_failed, response?.error) {
                                finishActivity()
                            }
                        }
                    } catch (e: Exception) {
                        // Any exception while handling the response also ends the screen.
                        e.printStackTrace()
                        finishActivity()
                    }
                }
            })

        // report result
        mViewModel.reportUserObserver.observe(viewLifecycleOwner, object : Observer<WrapperResponseModel<BaseResponseModel>> {
            override fun onChanged(response: WrapperResponseModel<BaseResponseModel>?) {
                try {
                    // A success shows a centred report-sent toast; anything else, including a null
                    // response, goes through onResponseError.
                    if (response?.model?.isSuccess == true) {
                        MessageUtils.showCenterToast(layoutInflater.inflate(R.layout.toast_black_report_sent, null, false))
                    } else {
                        onResponseError(null, R.string.msg_getting_data_from_server_failed, response?.error)
                    }
                } finally {
                    // Dismissed in finally so the progress bar shown in reportFriend is removed on
                    // every outcome.
                    dismissProgressBar()
                }
            }
        })
    }

    /********************************************************************
     * Other functions
     ********************************************************************/
    fun updateParticipantInfo(userModel: UserModel?) {
        // Fills pvParticipantInfo from the given user, then makes it visible, which undoes the
        // hiding done in initView.
        updateParticipantView(userModel, requireView().findViewById(R.id.pvParticipantInfo), true)
        requireView().findViewById<VideoChatParticipantView>(R.id.pvParticipantInfo)?.visibility = View.VISIBLE
    }

    private fun setOutgoingVideoChatVisibility(visibility: Int, delay: Long = 0L) {
        // A zero delay applies the visibility at once; any other delay posts it to the calling
        // thread's looper, so with a delay of 500 it is applied after 500 ms.
        if (delay == 0L) {
            requireView().findViewById<LinearLayout>(R.id.lnOutgoingOverlay)?.visibility = visibility
        } else {
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    requireView().findViewById<LinearLayout>(R.id.lnOutgoingOverlay)?.visibility = visibility
                }
            }, delay)
        }
    }

    private fun makeVideoChat() {
        // No call request is sent when the host has no user model.
        mListener?.userModel?.let {
            mViewModel.makeVideoChat(it.id)
        }
    }

    fun finishActivity() {
        // The order matters: disconnect first, then report ENDED with the current mDuration, then
        // close. The ENDED update clears mSearchFriendModel, so a second call to finishActivity
        // reports nothing more.
        disconnectChannel()
        updateVideoChat(RoomState.ENDED, mDuration)

        activity?.finish()
    }

    private fun showFriendNotAnswerDialog() {
        // Only one dialog at a time is kept in mBaseDialog; while one is showing, the new one is
        // skipped.
        if (mBaseDialog != null && mBaseDialog!!.isShowing) {
            return
        }

        mBaseDialog = ConfirmDialog(requireContext())
        with(mBaseDialog as ConfirmDialog) {
            show()

            setMessage(R.string.msg_friend_did_not_answer_video_call)
            // Confirming the dialog dismisses it and ends the call.
            setPositiveButton(View.OnClickListener {
                dismiss()
                finishActivity()
            }, R.string.lb_ok)
        }
    }

    private fun reportFriend(user: UserModel) {
        // This uses the same single-dialog guard as showFriendNotAnswerDialog.
        if (mBaseDialog != null && mBaseDialog!!.isShowing) {
            return
        }

        mViewModel.run {
            mBaseDialog = ReportDialog(
                requireActivity(),
                user.id,
                object : ReportDialog.OnSendReportClickListener {
                    override fun onSendReportClick(userID: Long, reportTypeIDs: ArrayList<Int>) {
                        // The progress bar shown here is dismissed by the reportUserObserver once
                        // the report result arrives.
                        showProgressBar()
                        reportUser(reportTypeIDs, userID)
                    }
                }
            )
            mBaseDialog?.show()
        }
    }

    private fun updateVideoChat(state: RoomState, duration: Long) {
        try {
            // Without a call target nothing is reported, but the finally block still runs, so an
            // ENDED call still zeroes mDuration.
            if (mSearchFriendModel == null) {
                return
            }

            // This delegates to the base-class overload, casting the shared view model to the
            // direct-chat type.
            updateVideoChat(mViewModel as DirectVideoChatViewModel, mSearchFriendModel!!, state, duration)
        } finally {
            // Only ENDED clears the stored state. For example, after onUpdateDuration(30) a finish
            // reports 30, then mDuration becomes 0 and mSearchFriendModel becomes null.
            if (state === RoomState.ENDED) {
                mDuration = 0
                mSearchFriendModel = null
            }
        }
    }
}
