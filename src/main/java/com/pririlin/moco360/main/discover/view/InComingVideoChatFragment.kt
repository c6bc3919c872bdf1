/*
 * Runs the incoming direct video call screen, which rings, offers accept and decline buttons and
 * ends the call if no one answers in time. When the view is created, it registers the observers,
 * builds the views, loads any missing offers or gift data, and requests the call record using the
 * id supplied by the host activity. The observer stores that record in mSearchFriendModel, and the
 * accept, report, notification and state-update paths all read it. Accepting stops the ringing and
 * the timeout and then connects the channel. Most end and failure paths go through finishActivity,
 * which releases the sound, stops the timer, disconnects, records the ENDED state with the
 * duration and closes the activity.
 */
package com.pririlin.moco360.main.discover.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.pririlin.moco360.R
import com.pririlin.moco360.analytic.AnalyticPayload
import com.pririlin.moco360.base.model.AppSoundPool
import com.pririlin.moco360.base.model.Gender
import com.pririlin.moco360.base.model.ImageUtils
import com.pririlin.moco360.base.model.MessageUtils
import com.pririlin.moco360.base.model.RemoteConfig
import com.pririlin.moco360.base.model.UserModel
import com.pririlin.moco360.base.view.ReportDialog
import com.pririlin.moco360.main.discover.model.EffectModel
import com.pririlin.moco360.main.discover.model.RoomState
import com.pririlin.moco360.main.discover.model.SearchFriendModel
import com.pririlin.moco360.main.discover.viewmodel.DirectVideoChatViewModel
import com.pririlin.moco360.main.message.view.InputMessageView
import com.pririlin.moco360.store.model.OneTimeProductModel

import de.hdodenhof.circleimageview.CircleImageView

import java.util.ArrayList

class InComingVideoChatFragment : DirectVideoChatFragment() {
    /**
     * Call length in the units passed to onUpdateDuration. It is reset to 0 when the participant
     * connects, sent with the ENDED state, and cleared again afterwards.
     */
    private var mDuration = 0L
    /**
     * Assigned in onAttach. onDestroy and finishActivity both use it, so they depend on onAttach
     * having run first.
     */
    private lateinit var mAppSoundPool: AppSoundPool
    /**
     * The call record delivered by getVideoChatObserver. It is null until the response arrives and
     * is set back to null after an ENDED update, so accepting, reporting or matching notifications
     * does nothing useful while it is null.
     */
    private var mSearchFriendModel: SearchFriendModel? = null
    private var mListener: OnFragmentInteractionListener? = null

    // Ends the call when the incoming call is not answered in time
    private val mAutoEndCallHandler = Handler(Handler.Callback {
        // Any message reaching this handler ends the call. The message's what value is ignored,
        // and returning true marks the message as handled.
        finishActivity()
        true
    })

    /**
     * The host activity must implement this interface, or onAttach throws. It supplies the call
     * id, the caller's avatar and name, and product purchases.
     */
    interface OnFragmentInteractionListener : DirectVideoChatFragment.OnDirectVideoChatFragmentListener {
        fun getVideoChatId(): Long

        fun getUserAvatar() : String?

        fun getUserDisplayName(): String?

        fun onBuyProduct(product: OneTimeProductModel, payload: AnalyticPayload?)
    }

    override fun getScreenName(): String? {
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered here and unregistered in onDestroy. Notifications arrive in
        // onReceivedNotification.
        registerReceivedNotificationReceiver()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_incoming_video_chat, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Observers are attached before initView and getVideoChat, so the call record and report
        // responses are being observed before any request is sent.
        initViewModel()
        initView()

        val shareData = mViewModel.appShareData
        val softOffer = shareData.softNodgesGiftOffer
        val propertyOffer = shareData.softNodgesPropertyOffer
        // Products are fetched if either offer is missing, and gift data is loaded only when no
        // categories are cached yet.
        if (softOffer == null || propertyOffer == null) {
            mViewModel.getOneTimeAndSubsProduct()
        }

        val giftCategories = shareData.giftCategories
        if (giftCategories.isEmpty()) {
            mViewModel.loadRequireData()
        }

        getVideoChat()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            mListener = context
        } else {
            // Fails fast during attach, so every later mListener?. call can only see null after
            // onDetach.
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }

        mAppSoundPool = AppSoundPool.getInstance(context)
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    override fun onDestroy() {
        super.onDestroy()

        // Stops the timeout and the ringing so neither one outlives the fragment.
        stopAutoEndCallTask()
        mAppSoundPool.stopRinging()

        unregisterReceivedNotificationReceiver()
    }

    /**
     * Each of these view getters looks up the view on every access, and returns null before the
     * view exists or after it is destroyed.
     */
    override val bottomActionView: VideoChatBottomActionView? get() {
        return view?.findViewById(R.id.bavBottomAction)
    }

    override val inputMessageView: InputMessageView? get() {
        return view?.findViewById(R.id.imvInputMessage)
    }

    override val rightActionView: VideoChatRightActionView? get() {
        return view?.findViewById(R.id.ravRightAction)
    }

    override val giftActionView: VideoChatGiftActionView? get() {
        return view?.findViewById(R.id.gaGiftAction)
    }

    override val giftAnimManagerView: VideoChatAnimManagerView? get() {
        return view?.findViewById(R.id.amAnimManager)
    }

    override val parentLocalContainer: ViewGroup? get() {
        return view?.findViewById(R.id.flLocalParticipant)
    }

    override val localContainer: ViewGroup? get() {
        return view?.findViewById(R.id.flLocalContainer)
    }

    override val remoteContainer: ViewGroup? get() {
        return view?.findViewById(R.id.flRemoteContainer)
    }

    override val coverVideoView: View? get() {
        return view?.findViewById(R.id.vCoverVideo)
    }

    override val effectListView: EffectListView? get() {
        return view?.findViewById(R.id.flvEffectList)
    }

    /**
     * This screen shows no participant interest list, so it always returns null.
     */
    override val participantInterestView: LinearLayout? get() {
        return null
    }

    override val softNodgesGiftView: SoftNodgesGiftView? get() {
        // Returns null when remote config disables gift nudges.
        if (RemoteConfig.isGiftSoftNodgesEnabled) {
            return view?.findViewById(R.id.snvSoftNodgesGift)
        } else {
            return null
        }
    }

    override val chatBoxView: RecyclerView? get() {
        return view?.findViewById(R.id.rvChatBox)
    }

    override val touchToCloseEffectListView: View? get() {
        return view?.findViewById(R.id.vBackground)
    }

    override val suggestionView: RecyclerView? get() {
        return view?.findViewById(R.id.rvChatSuggestion)
    }

    /**
     * Locked while the dialog is showing or while the host reports a purchase in progress. For
     * example, with no dialog and a null listener, the result is false.
     */
    override fun isLocked(): Boolean {
        val baseDialog = mBaseDialog
        val isShowing = baseDialog?.isShowing
        var locked =  isShowing ?: false
        if (!locked) {
            locked = mListener?.onBuyingProduct() ?: false
        }
        return locked
    }

    override val timeOutInSecond: Int get() {
        return DEFAULT_WAITING_FOR_DIRECT_CALL_TIMEOUT
    }

    override fun onUpdateDuration(duration: Long) {
        mDuration = duration
    }

    override fun onMicrophoneMute(isMicrophoneMute: Boolean) {
        // Swaps the mic icon between the muted and unmuted drawables to match the given state.
        view?.findViewById<VideoChatBottomActionView>(R.id.bavBottomAction)?.run {
            ivMic?.let {
                if (isMicrophoneMute) {
                    it.setImageDrawable(AppCompatResources.getDrawable(it.context, R.drawable.ic_video_chat_mic_off))
                } else {
                    it.setImageDrawable(AppCompatResources.getDrawable(it.context, R.drawable.ic_video_chat_mic))
                }
            }
        }
    }

    override fun onForceEndCall() {
        finishActivity()
    }

    override fun onCannotConnectChannel(reason: BaseVideoChatFragment.Reason) {
        finishActivity()
    }

    override fun onConnectChannelResult(isSuccess: Boolean, isParticipantFemale: Boolean) {
        if (!isSuccess) {
            finishActivity()
        }
    }

    override fun onWaitingForFriendVideo(isWaiting: Boolean) {
        // The incoming overlay is shown while waiting for the friend's video and hidden otherwise.
        setIncomingVideoChatVisibility(if (isWaiting) View.VISIBLE else View.GONE)
    }

    override fun onParticipantConnected(participantGender: Gender) {
        // Duration restarts from the moment of connection, and the record is marked COMPLETED with
        // the default duration of 0.
        mDuration = 0
        updateVideoChat(RoomState.COMPLETED)

        // Clearing the flag before toggleAction means the toggle starts from the hidden state.
        mIsActionShowing = false
        toggleAction()

        setIncomingVideoChatVisibility(View.GONE)
    }

    override fun onSwitchCamera() {
        mListener?.onSwitchCamera()
    }

    /**
     * These callbacks do nothing on an incoming call screen.
     */
    override fun onSearchNextFriend() {

    }

    override fun onGetEffectList() {

    }

    override fun onUpdateSearchProgress(progress: Int) {

    }

    override fun onSelectEffect(effectModel: EffectModel) {

    }

    override fun onReceivedNotification(type: Int, intent: Intent?) {
        when (type) {
            // For types 7 and 9, the activity finishes only when the intent's video chat id equals
            // the loaded call's id. A missing extra, the -1 default, or a null mSearchFriendModel
            // leaves the call running.
            7,
            9 -> {
                intent?.apply {
                    if (hasExtra("NOTIFICATION_VIDEO_CHAT_ID")) {
                        val videoChatId =getLongExtra("NOTIFICATION_VIDEO_CHAT_ID", -1L)
                        if (videoChatId != -1L) {
                            if (videoChatId == mSearchFriendModel?.id) {
                                finishActivity()
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onBuyProduct(buyProduct: OneTimeProductModel, payload: AnalyticPayload?) {
        mListener?.onBuyProduct(buyProduct, payload)
    }

    private fun initView() {
        view?.findViewById<VideoChatParticipantView>(R.id.pvParticipantInfo)?.run {
            visibility = View.GONE
        }

        view?.findViewById<LinearLayout>(R.id.lnParticipantInterest)?.run {
            visibility = View.GONE
        }

        initToolbarView()

        view?.findViewById<VideoChatRightActionView>(R.id.ravRightAction)?.run {
            visibility = View.GONE

            // Reporting does nothing until the call record with its user has loaded.
            ivReport.setOnClickListener {
                mSearchFriendModel?.user?.run {
                    reportFriend(this)
                }
            }
        }

        view?.findViewById<VideoChatBottomActionView>(R.id.bavBottomAction)?.run {
            visibility = View.GONE

            ivEndCall.setOnClickListener {
                finishActivity()
            }
        }

        // An empty string is passed when the listener or the avatar is missing.
        ImageUtils.loadImage(view?.findViewById<CircleImageView>(R.id.ivParticipantAvatar), mListener?.getUserAvatar() ?: "")

        view?.findViewById<TextView>(R.id.tvParticipantName)?.run {
            text = mListener?.getUserDisplayName() ?: ""
        }

        view?.findViewById<ImageView>(R.id.ivDecline)?.run {
            setOnClickListener {
                // A rejection is sent only if the listener can supply an id. Ringing stops and the
                // activity finishes either way.
                val videoChatId = mListener?.getVideoChatId()
                videoChatId?.run {
                    mViewModel.rejectVideoChat(videoChatId)
                }

                mAppSoundPool.stopRinging()

                finishActivity()
            }
        }

        view?.findViewById<ImageView>(R.id.ivAccept)?.run {
            setOnClickListener {
                // Disabling the button makes a second tap unable to accept the call twice.
                view?.findViewById<ImageView>(R.id.ivAccept)?.isEnabled = false

                mAppSoundPool.stopRinging()
                stopAutoEndCallTask()
                acceptVideoChat()
            }
        }

        // The timeout starts when the view is built, so an unanswered call ends after
        // timeOutInSecond seconds.
        startAutoEndCallTask()

        mAppSoundPool.playRinging()
    }

    private fun initViewModel() {
        // The record is stored even when the response has an error, in which case it may be null.
        // The finally block hides the progress bar that getVideoChat showed, even if error
        // handling throws.
        mViewModel.getVideoChatObserver.observe(viewLifecycleOwner, Observer {
            try {
                mSearchFriendModel = it?.model?.data

                it?.run {
                    if (hasError()) {
                        onResponseError(null, R.string.msg_getting_data_from_server_failed, it.error)
                    }
                }
            } finally {
                dismissProgressBar()
            }
        })

        mViewModel.reportUserObserver.observe(viewLifecycleOwner, Observer {
            try {
                // Success requires a non-null model whose isSuccess is true. Anything else shows
                // the error message.
                if (it == null || it.model == null || it.model?.isSuccess != true) {
                    onResponseError(null, R.string.msg_getting_data_from_server_failed, it?.error)
                } else {
                    it.run {
                        val view = layoutInflater.inflate(R.layout.toast_black_report_sent, null, false)
                        MessageUtils.showCenterToast(view)
                    }
                }
            } finally {
                dismissProgressBar()
            }
        })
    }

    /**
     * With the default delay of 0 the overlay changes at once; otherwise the change is posted to
     * run after delay milliseconds.
     */
    private fun setIncomingVideoChatVisibility(visibility: Int, delay: Long = 0) {
        if (delay == 0L) {
            view?.findViewById<LinearLayout>(R.id.lnIncomingOverlay)?.visibility = visibility
        } else {
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    view?.findViewById<LinearLayout>(R.id.lnIncomingOverlay)?.visibility = visibility
                }
            }, delay)
        }
    }

    private fun acceptVideoChat() {
        try {
            val participant = mSearchFriendModel?.user

            // The participant view is made visible before the null check, so it is shown even when
            // the activity is about to finish.
            updateParticipantInfo(participant)

            if (mSearchFriendModel == null || participant == null) {
                finishActivity()
            } else {
                // Any exception from connecting is caught below and ends the call.
                connectChannel(mSearchFriendModel!!)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            finishActivity()
        }
    }

    private fun updateParticipantInfo(participant: UserModel?) {
        updateParticipantView(participant, view?.findViewById(R.id.pvParticipantInfo), true)

        view?.findViewById<VideoChatParticipantView>(R.id.pvParticipantInfo)?.run {
            visibility = View.VISIBLE
        }
    }

    /**
     * The ENDED update is sent with mDuration before updateVideoChat clears both fields. A second
     * call therefore sends no further update, because mSearchFriendModel is already null.
     */
    private fun finishActivity() {
        mAppSoundPool.release()
        stopAutoEndCallTask()
        disconnectChannel()
        updateVideoChat(RoomState.ENDED, mDuration)
        activity?.finish()
    }

    private fun reportFriend(friend: UserModel?) {
        // A new report dialog opens only when none is currently showing.
        if (mBaseDialog == null || !(mBaseDialog?.isShowing ?: false)) {
            friend?.run {
                mBaseDialog = ReportDialog(requireActivity(), id, object : ReportDialog.OnSendReportClickListener {
                    override fun onSendReportClick(reportedUserId: Long, reportTypeIds: ArrayList<Int>) {
                        showProgressBar()

                        // The progress bar shown here is hidden by the reportUserObserver.
                        mViewModel.reportUser(reportTypeIds, reportedUserId)
                    }
                })

                mBaseDialog?.show()
            }
        }
    }

    private fun getVideoChat() {
        showProgressBar()

        // If the listener is missing, id 0 is requested.
        mViewModel.getVideoChat(mListener?.getVideoChatId() ?: 0)
    }

    private fun startAutoEndCallTask() {
        val seconds = timeOutInSecond
        // Converts seconds to milliseconds; for example, a timeout of 30 gives a delay of 30000.
        mAutoEndCallHandler.sendEmptyMessageDelayed(0, seconds * 1000L)
    }

    private fun stopAutoEndCallTask() {
        // A null token removes every pending message, including the one from startAutoEndCallTask.
        mAutoEndCallHandler.removeCallbacksAndMessages(null)
    }

    private fun updateVideoChat(roomState: RoomState, duration: Long = 0L) {
        try {
            // Even on this early return, the finally block still clears state for ENDED.
            if (mSearchFriendModel == null) {
                return
            }
            updateVideoChat(mViewModel as DirectVideoChatViewModel, mSearchFriendModel!!, roomState, duration)
        } finally {
            // After ENDED, mDuration and mSearchFriendModel are cleared, so later updates are
            // skipped.
            if (roomState == RoomState.ENDED) {
                mDuration = 0
                mSearchFriendModel = null
            }
        }
    }
}
