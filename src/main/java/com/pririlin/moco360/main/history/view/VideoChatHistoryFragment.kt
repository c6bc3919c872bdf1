/*
 * Shows the user's video chat history as two linked horizontal carousels, a small avatar strip and
 * a larger card list, both filled from paged view-model results. Every load goes through
 * reloadHistory to the view model and comes back through getVideoChatHistoryObserver, where cursor
 * 0 clears both lists and later cursors append pages. Card taps and the bottom-sheet menu start
 * delete, block, report and add-friend requests, and their observers edit both adapters in step
 * and re-select the current card. Broadcast receivers and pushed notifications also edit rows by
 * user id. State shared with other screens lives in mViewModel.appShareData: a reload flag and a
 * cached add-friend product.
 */
package com.pririlin.moco360.main.history.view

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pririlin.moco360.R
import com.pririlin.moco360.analytic.AnalyticPayload
import com.pririlin.moco360.analytic.IAPAnalytic
import com.pririlin.moco360.base.model.BroadcastUtil
import com.pririlin.moco360.base.model.Logger
import com.pririlin.moco360.base.model.MessageUtils
import com.pririlin.moco360.base.model.StringUtils
import com.pririlin.moco360.base.model.UserModel
import com.pririlin.moco360.base.view.AppBottomSheetDialog
import com.pririlin.moco360.base.view.BaseRecyclerViewAdapter
import com.pririlin.moco360.base.view.BaseViewModelFragment
import com.pririlin.moco360.base.view.ConfirmDialog
import com.pririlin.moco360.base.view.HorizontalSwipeRefreshLayout
import com.pririlin.moco360.base.view.ReportDialog
import com.pririlin.moco360.main.discover.model.InternalProductModel
import com.pririlin.moco360.main.discover.view.OutgoingVideoChatActivity
import com.pririlin.moco360.main.history.model.VideoChatHistoryModel
import com.pririlin.moco360.main.history.viewmodel.VideoChatHistoryViewModel
import com.pririlin.moco360.main.view.MainPlaceHolderView
import com.pririlin.moco360.profile.view.ProfileActivity
import com.pririlin.moco360.store.model.OneTimeProductModel
import com.pririlin.moco360.store.model.SubscriptionProductModel
import com.pririlin.moco360.store.view.AddFriendConfirmationDialog

/**
 * The avatar adapter and the history adapter hold the same rows in the same order, so every add,
 * remove and selection change is applied to both.
 */
class VideoChatHistoryFragment : BaseViewModelFragment<VideoChatHistoryViewModel>(VideoChatHistoryViewModel::class.java) {
    /**
     * Host activity callback; set in onAttach and cleared in onDetach, so it is null while the
     * fragment is detached.
     */
    private var mListener: OnFragmentInteractionListener? = null

    /**
     * Both adapters are created in initView, which runs from onViewCreated, so they must not be
     * read before the view exists.
     */
    private lateinit var mHistoryAdapter: VideoChatHistoryAdapter
    private lateinit var mAvatarAdapter: VideoChatHistoryAvatarAdapter
    /**
     * Kept as a field so the sheet's own button callbacks can dismiss it.
     */
    private var mAppBottomSheetDialog: AppBottomSheetDialog? = null

    /**
     * Also passed as the screen name for the failed-purchase event in
     * showAddFriendConfirmationDialog.
     */
    override fun getScreenName(): String = "History"

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement the listener; any other host makes attaching fail at once.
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

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Receivers live from onCreate to onDestroy, which is longer than the view, so their
        // handlers check isAdded or catch errors before touching views.
        registerBroadcastReceiver(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_video_chat_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViewModel()
        initView()

        // Cursor 0 asks for the first page, and the history observer treats it as a full refresh.
        reloadHistory(0L)
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterBroadcastReceiver()
    }

    /**
     * Reloads only when the list is empty or another screen has set needReloadVideoChatHistory;
     * the flag is cleared before the request so the same signal is not handled twice.
     */
    override fun onReloadData(vararg params: Any) {
        super.onReloadData(*params)

        if (isAdded) {
            if (mHistoryAdapter.itemCount == 0 || mViewModel.appShareData.needReloadVideoChatHistory) {
                mViewModel.appShareData.needReloadVideoChatHistory = false
                reloadHistory(0L)
            }
        }
    }

    private fun initViewModel() {
        if (isActivityFinishing()) {
            return
        }

        // Handles each history page. A result whose expectedData is 0L is a fresh first page, so
        // both lists are cleared and the cursor reset before the new rows are appended. Non-empty
        // data is appended to both adapters, and the adapter cursor moves to the page's lastCursor
        // for the next load-more. If nothing is selected yet (currentItem -1) the first card is
        // selected.
        mViewModel.getVideoChatHistoryObserver.observe(viewLifecycleOwner, Observer {
            it?.run {
                if (expectedData is Long && expectedData as Long == 0L) {
                    mAvatarAdapter.removeAll()
                    mHistoryAdapter.removeAll()

                    mHistoryAdapter.updateCursor(0L)
                }

                if (model?.data?.isNotEmpty() == true) {
                    mAvatarAdapter.appendData(model?.data!!, true)
                    mHistoryAdapter.appendData(model?.data!!, true)
                    model?.run {
                        mHistoryAdapter.updateCursor(lastCursor)
                    }

                    val vpHistory = requireView().findViewById<CarouselRecyclerView>(R.id.vpHistory)
                    if (vpHistory?.currentItem == -1) {
                        updateCurrentPosition(0)
                    }
                } else if (hasError()) {
                    // An empty page with no error shows nothing here; the placeholder below covers
                    // it.
                    onResponseError(requireView().findViewById(R.id.clRoot), R.string.msg_getting_data_from_server_failed, error)
                }
            }

            // Runs for success, empty and error results alike, so the load-more guard, the
            // placeholder and the refresh spinner always settle after a response.
            mHistoryAdapter.markAsPageLoaded()
            showPlaceHolderIfNeeded()

            setRefreshing(false)
        })

        // On success, an Int expectedData of zero or more is taken as the row index to drop from
        // both lists; a negative or missing index removes nothing. The error branch runs only when
        // the first branch did not return.
        mViewModel.deleteVideoChatHistoryObserver.observe(viewLifecycleOwner, Observer {
            dismissProgressBar()

            it?.run {
                if (model?.isSuccess == true) {
                    if (expectedData is Int && expectedData as Int >= 0) {
                        removeHistoryAt(expectedData as Int)
                    }

                    return@Observer
                }
            }

            it?.run {
                if (hasError()) {
                    onResponseError(requireView().findViewById(R.id.clRoot), R.string.msg_sending_data_to_server_failed, error)
                }
            }
        })

        // A successful report changes no rows; it only shows the "report sent" toast.
        mViewModel.reportUserObserver.observe(viewLifecycleOwner, Observer {
            dismissProgressBar()

            it?.run {
                if (model?.isSuccess == true) {
                    MessageUtils.showCenterToast(layoutInflater.inflate(R.layout.toast_black_report_sent, null, false))

                    return@Observer
                }
            }

            it?.run {
                if (hasError()) {
                    onResponseError(requireView().findViewById(R.id.clRoot), R.string.msg_sending_data_to_server_failed, error)
                }
            }
        })

        // Success is judged by a non-null blockedUser in the response, not by an isSuccess flag. A
        // Long expectedData is the user id whose rows are removed from both lists.
        mViewModel.blockUserObserver.observe(viewLifecycleOwner, Observer {
            dismissProgressBar()

            it?.run {
                if (model?.data?.blockedUser != null) {
                    if (expectedData is Long) {
                        removeHistoryByUserId(expectedData as Long)
                    }

                    MessageUtils.showCenterToast(layoutInflater.inflate(R.layout.toast_black_block_user_sent, null, false))

                    return@Observer
                }
            }

            it?.run {
                if (hasError()) {
                    onResponseError(requireView().findViewById(R.id.clRoot), R.string.msg_sending_data_to_server_failed, error)
                }
            }
        })

        // On success the receiver's friendStatus is set on the response object and on every
        // matching card. Whether it succeeds or fails, the RECEIVER_GET_USER_INFO broadcast is
        // sent afterwards.
        mViewModel.addFriendObserver.observe(viewLifecycleOwner, Observer {
            dismissProgressBar()

            val receiverModel = it?.model?.data?.receiver
            val friendStatus = it?.model?.data?.toFriendStatus()
            if (receiverModel != null && friendStatus != null) {
                receiverModel.friendStatus = friendStatus

                mHistoryAdapter.updateFriendStatus(receiverModel.id, friendStatus)

                MessageUtils.showCenterToast(layoutInflater.inflate(R.layout.toast_friend_request_sent, null, false))
            } else {
                onResponseError(requireView().findViewById(R.id.clRoot), R.string.msg_getting_data_from_server_failed, it?.error)
            }

            context?.run {
                BroadcastUtil.sendBroadcast(this, "RECEIVER_GET_USER_INFO")
            }
        })

        // Only stores the fetched setting. Nothing resumes an add-friend attempt here, so after
        // onAddFriend falls back to getSetting the user must tap again once a product id is
        // available.
        mViewModel.getSettingObserver.observe(viewLifecycleOwner, Observer {
            it?.model?.data?.run {
                mViewModel.appSharedPref.updateSetting(this)
            } ?: kotlin.run {
                it?.run {
                    if (hasError()) {
                        onResponseError(null, R.string.msg_getting_data_from_server_failed, error)
                    }
                }
            }
        })

        // Answers getInternalProduct from onAddFriend: expectedData carries the user to befriend.
        // The product is cached in appShareData so later taps open the dialog without another
        // fetch.
        mViewModel.internalProductObserver.observe(viewLifecycleOwner, Observer {
            val internalProductModel = it?.model?.data
            if (internalProductModel != null && it?.expectedData is UserModel) {
                val context = context ?: return@Observer

                if (isActivityFinishing()) {
                    return@Observer
                }

                val userModel = it?.expectedData as UserModel

                // The price is shown as an integer, for example a priceAsInt of 50 gives "50" in
                // the fee message.
                val message = getString(R.string.lb_add_friend_fee, internalProductModel.priceAsInt.toString())

                mViewModel.appShareData.addFriendInternalProduct = internalProductModel

                showAddFriendConfirmationDialog(context, userModel, internalProductModel, message, mViewModel)
            } else {
                it?.run {
                    if (hasError()) {
                        onResponseError(null, R.string.msg_getting_data_from_server_failed, error)
                    }
                }
            }

            // Runs on every result, so the spinner started in onAddFriend is cleared on success
            // and failure.
            dismissProgressBar()
        })
    }

    private fun initView() {
        // Ratio of avatar width to card width, used to scroll the avatar strip in proportion. For
        // example an 80px avatar and a 320px card give 0.25, so a 100px card scroll moves the
        // avatar strip 25px.
        val scale = resources.getDimensionPixelSize(R.dimen.video_chat_history_avatar_width).toFloat() /
                resources.getDimensionPixelSize(R.dimen.video_chat_history_item_width).toFloat()

        mAvatarAdapter = VideoChatHistoryAvatarAdapter(arrayListOf())
        mHistoryAdapter = VideoChatHistoryAdapter(arrayListOf()).apply {
            setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener<VideoChatHistoryModel> {
                override fun onItemClick(view: View, obj: VideoChatHistoryModel, pos: Int) {
                    moreActionClick(obj, pos)
                }
            })

            // Load-more passes the adapter's last cursor back into reloadHistory, which appends
            // because the cursor is not 0.
            setOnLoadMoreListener(requireView().findViewById(R.id.vpHistory), object : BaseRecyclerViewAdapter.OnLoadMoreListener {
                override fun onLoadMore(lastCursor: Long) {
                    reloadHistory(lastCursor)
                }
            }, 0L)

            setOnActionClickListener(object : VideoChatHistoryAdapter.OnActionClickListener {
                override fun onOpenProfile(userModel: UserModel, position: Int) {
                    activity?.let {
                        // The second argument is true only when the friend status equals 3.
                        ProfileActivity.startActivity(it, userModel.id, userModel.friendStatus == 3)
                    }
                }

                override fun onMessageToFriend(userModel: UserModel, position: Int) {
                }

                override fun onCallToFriend(userModel: UserModel, position: Int) {
                    context?.let {
                        OutgoingVideoChatActivity.startActivity(it, userModel)
                    }
                }

                // Order of checks: a user who uses features for free adds at once with no fee.
                // Otherwise a cached product opens the fee dialog, a product id from settings
                // fetches the product, and with neither the settings are fetched.
                override fun onAddFriend(userModel: UserModel, position: Int) {
                    mViewModel.appSharedPref.userModel?.let { u ->
                        if (u.isUsedFeaturesFree) {
                            addFriend(userModel, true)
                            return
                        }
                    }

                    val internalProductModel = mViewModel.appShareData.addFriendInternalProduct
                    context?.let {
                        if (internalProductModel != null) {
                            val message = getString(R.string.lb_add_friend_fee, internalProductModel.priceAsInt.toString())

                            showAddFriendConfirmationDialog(it, userModel, internalProductModel, message, mViewModel)
                        } else {
                            val productId = mViewModel.appSharedPref.setting.settingModel?.getAddFriendProductId()

                            if (productId != null) {
                                showProgressBar()

                                mViewModel.getInternalProduct(productId, userModel)
                            } else {
                                mViewModel.getSetting()
                            }
                        }
                    }
                }
            })
        }

        val vpAvatar = requireView().findViewById<CarouselRecyclerView>(R.id.vpAvatar)
        vpAvatar?.run {
            adapter = mAvatarAdapter
            layoutManager = CarouselRecyclerView.CenterZoomLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            // Consuming every touch keeps the avatar strip from being dragged; it moves only
            // through the card list's scroll and the snaps in updateCurrentPosition.
            setOnTouchListener { _, _ -> // prevent user change current position

                true
            }
        }

        requireView().findViewById<HorizontalSwipeRefreshLayout>(R.id.hsrHorizontalSwipeRefresh)?.setColorSchemeColors(ContextCompat.getColor(requireView().findViewById<HorizontalSwipeRefreshLayout>(R.id.hsrHorizontalSwipeRefresh).context,
                R.color.colorPrimary))
        // Pull to refresh always restarts from the first page.
        requireView().findViewById<HorizontalSwipeRefreshLayout>(R.id.hsrHorizontalSwipeRefresh)?.setOnRefreshListener {
            reloadHistory(0L)
        }

        val vpHistory = requireView().findViewById<CarouselRecyclerView>(R.id.vpHistory)
        vpHistory?.run {
            adapter = mHistoryAdapter
            layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                // Records whether real movement happened since the last idle state, so that a
                // scroll that ends without moving does not re-select.
                var mScrolled = false

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // Mirrors each card scroll onto the avatar strip, scaled and truncated to
                    // whole pixels, so the centred avatar follows the centred card.
                    requireView().findViewById<CarouselRecyclerView>(R.id.vpAvatar).scrollBy((dx * scale).toInt(), (dy * scale).toInt())

                    super.onScrolled(recyclerView, dx, dy)

                    if (dx != 0 || dy != 0) {
                        mScrolled = true
                    }
                }

                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)

                    // Re-selects only once scrolling has stopped, a card is current and the list
                    // actually moved.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && vpHistory.currentItem != -1 && mScrolled) {
                        mScrolled = false

                        val position = vpHistory.currentItem

                        updateCurrentPosition(position)
                    }
                }
            })
        }

        requireView().findViewById<MainPlaceHolderView>(R.id.mphPlaceHolder)?.btnDiscover?.setOnClickListener {
            mListener?.onGoToDiscover()
        }

        showPlaceHolderIfNeeded()
    }

    /**
     * Posted so the spinner change runs on the layout's message queue instead of during the
     * current call.
     */
    private fun setRefreshing(isRefreshing: Boolean) {
        requireView().findViewById<HorizontalSwipeRefreshLayout>(R.id.hsrHorizontalSwipeRefresh)?.post {
            requireView().findViewById<HorizontalSwipeRefreshLayout>(R.id.hsrHorizontalSwipeRefresh)?.run {
                this.isRefreshing = isRefreshing
            }
        }
    }

    /**
     * The current index is read before removal. If it is now past the end, the last row is
     * selected without scrolling. For example with three rows, current index 2 and row 2 removed,
     * the count becomes 2, so index 1 is selected. If the list becomes empty, -1 is passed.
     */
    private fun removeHistoryAt(position: Int) {
        var currentPosition = requireView().findViewById<CarouselRecyclerView>(R.id.vpHistory).currentItem

        mAvatarAdapter.removeAt(position)
        mHistoryAdapter.removeAt(position)

        if ( currentPosition >= mHistoryAdapter.itemCount) {
            // New position equal last index
            updateCurrentPosition(mHistoryAdapter.itemCount - 1, false)
        } else {
            updateCurrentPosition(currentPosition)
        }

        showPlaceHolderIfNeeded()
    }

    /**
     * Same re-selection rule as removeHistoryAt, but it drops every row whose user id matches, so
     * several rows can go at once.
     */
    private fun removeHistoryByUserId(userId: Long) {
        var currentPosition = requireView().findViewById<CarouselRecyclerView>(R.id.vpHistory).currentItem

        mAvatarAdapter.removeIf { it.user.id == userId }
        mHistoryAdapter.removeIf { it.user.id == userId }

        if ( currentPosition >= mHistoryAdapter.itemCount) {
            // New position equal last index
            updateCurrentPosition(mHistoryAdapter.itemCount - 1, false)
        } else {
            updateCurrentPosition(currentPosition)
        }

        showPlaceHolderIfNeeded()
    }

    /**
     * Snaps both carousels only when shouldScroll is true. The selection and the full rebind are
     * posted to each view's queue, so they run after this call returns. Both adapters get the same
     * index.
     */
    private fun updateCurrentPosition(adapterPosition: Int, shouldScroll: Boolean = true) {
        Logger.d("VideoChatHistoryFragment -> updateCurrentPosition: $adapterPosition")
        if (shouldScroll) {
            requireView().findViewById<CarouselRecyclerView>(R.id.vpAvatar)?.smoothSnapToPosition(adapterPosition)
            requireView().findViewById<CarouselRecyclerView>(R.id.vpHistory)?.smoothSnapToPosition(adapterPosition)
        }

        requireView().findViewById<CarouselRecyclerView>(R.id.vpAvatar)?.post {
            mAvatarAdapter.updateCurrentItem(adapterPosition)
            mAvatarAdapter.notifyDataSetChanged()
        }

        requireView().findViewById<CarouselRecyclerView>(R.id.vpHistory)?.post {
            mHistoryAdapter.updateCurrentItem(adapterPosition)
            mHistoryAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Lists are made INVISIBLE, not GONE, so they keep their layout space while the placeholder is
     * shown.
     */
    private fun showPlaceHolderIfNeeded() {
        val size = mHistoryAdapter.itemCount
        requireView().findViewById<MainPlaceHolderView>(R.id.mphPlaceHolder)?.visibility = if (size == 0) View.VISIBLE else View.GONE
        requireView().findViewById<CarouselRecyclerView>(R.id.vpHistory)?.visibility = if (size > 0) View.VISIBLE else View.INVISIBLE
        requireView().findViewById<CarouselRecyclerView>(R.id.vpAvatar)?.visibility = if (size > 0) View.VISIBLE else View.INVISIBLE
    }

    private fun updateFriendStatus(friendId: Long, friendStatus: Int) {
        mHistoryAdapter.updateFriendStatus(friendId, friendStatus)
    }

    /**
     * Does nothing unless a user with a non-zero id is stored, for example when no user model is
     * saved.
     */
    private fun moreActionClick(model: VideoChatHistoryModel, position: Int) {
        if (isActivityFinishing()) {
            return
        }

        val userModel = mViewModel.appSharedPref.userModel
        val userId = userModel?.id ?: 0L
        if (userId == 0L) {
            return
        }

        val context = requireActivity()
        // Each option dismisses the sheet before acting; delete and block ask again through a
        // ConfirmDialog before calling the view model.
        mAppBottomSheetDialog = AppBottomSheetDialog.Builder(context).apply {
            setLayout(R.layout.view_video_chat_history_action)
            setBackgroundColor(android.R.color.transparent)
            addCallback(R.id.btnCancel, View.OnClickListener {
                mAppBottomSheetDialog?.dismiss()
            })
            addCallback(R.id.btnGoToProfile, View.OnClickListener {
                mAppBottomSheetDialog?.run {
                    dismiss()

                    ProfileActivity.startActivity(requireActivity(), model.user.id, model.user.friendStatus == 3)
                }
            })
            addCallback(R.id.btnDeleteFromHistory, View.OnClickListener {
                mAppBottomSheetDialog?.run {
                    dismiss()

                    context.run {
                        val confirmDialog = ConfirmDialog(this)
                        confirmDialog.show()

                        confirmDialog.setMessage(getString(R.string.msg_delete))
                        confirmDialog.setNegativeButton(View.OnClickListener {
                            confirmDialog.dismiss()
                        })
                        confirmDialog.setPositiveButton(View.OnClickListener {
                            confirmDialog.dismiss()

                            showProgressBar()
                            // The position is handed to the view model and comes back as the
                            // delete observer's expectedData.
                            mViewModel.deleteVideoChatHistory(model.id, position)
                        })
                    }
                }
            })
            addCallback(R.id.btnBlock, View.OnClickListener {
                mAppBottomSheetDialog?.run {
                    dismiss()

                    context.run {
                        val confirmDialog = ConfirmDialog(this)
                        confirmDialog.show()

                        confirmDialog.setMessage(getString(R.string.msg_block_user))
                        confirmDialog.setNegativeButton(View.OnClickListener {
                            confirmDialog.dismiss()
                        })
                        confirmDialog.setPositiveButton(View.OnClickListener {
                            confirmDialog.dismiss()

                            showProgressBar()
                            mViewModel.blockedUser(model.user.id, model.user.id)
                        })
                    }
                }
            })
            addCallback(R.id.btnReport, View.OnClickListener {
                mAppBottomSheetDialog?.run {
                    dismiss()

                    context.run {
                        // The dialog returns the chosen report type ids and the reported user id,
                        // which go straight to reportUser.
                        ReportDialog(this, model.user.id, object : ReportDialog.OnSendReportClickListener{
                            override fun onSendReportClick(
                                    reportedUserId: Long,
                                    reportTypeIds: ArrayList<Int>
                            ) {
                                showProgressBar()
                                mViewModel.reportUser(reportTypeIds, reportedUserId)
                            }

                        }).show()
                    }
                }
            })
        }.build()

        mAppBottomSheetDialog?.show()
    }

    /**
     * Cursor 0 means a refresh; any other value loads the page after that cursor.
     */
    private fun reloadHistory(cursor: Long) {
        mViewModel.getVideoChatHistory(cursor)
    }

    /**
     * The first callback sends a paid add-friend request. The second logs a failed purchase with
     * the product price and opens the out-of-coin dialog if one is created.
     */
    private fun showAddFriendConfirmationDialog( context: Context, userModel: UserModel, internalProductModel: InternalProductModel, message: String, mViewModel: VideoChatHistoryViewModel) {
        AddFriendConfirmationDialog(context, internalProductModel, message, mViewModel.appSharedPref, { _: InternalProductModel ->
            addFriend(userModel, false)
        }, {
            IAPAnalytic.trackProductPurchaseFailed(getScreenName(), "IAP", "Add Friend", internalProductModel.price, "Coins", true)
            onCreateOutOfCoinDialog()?.show()
        }).show()
    }

    private fun addFriend(userModel: UserModel, isFree: Boolean) {
        showProgressBar()

        // The "History" argument is passed with every add-friend request from this screen.
        mViewModel.addFriend(userModel, "History", isFree)
    }

    /**
     * Action names pass through StringUtils.formatReceiverAction, so senders must build them the
     * same way. Any exception raised here is caught and ignored, so a failed registration does not
     * stop onCreate.
     */
    private fun registerBroadcastReceiver(context: Context?) {
        try {
            context?.run {
                registerReceiver(mReloadHistoryReceiver, IntentFilter(StringUtils.formatReceiverAction(this, "RECEIVER_DELETE_ALL_HISTORY")))
                registerReceiver(mBlockedUserReceiver, IntentFilter(StringUtils.formatReceiverAction(this, "RECEIVER_BLOCKED_USER")))
                registerReceiver(mAcceptedFriendRequestReceiver, IntentFilter(StringUtils.formatReceiverAction(this, "RECEIVER_ACCEPTED_FRIEND_REQUEST")))
            }

            registerReceivedNotificationReceiver()
        } catch (e: Exception) {
        }
    }

    /**
     * Each unregister call sits in the same try block, so an exception from one skips the ones
     * after it.
     */
    private fun unregisterBroadcastReceiver() {
        try {
            context?.unregisterReceiver(mReloadHistoryReceiver)
            context?.unregisterReceiver(mBlockedUserReceiver)
            context?.unregisterReceiver(mAcceptedFriendRequestReceiver)

            unregisterReceivedNotificationReceiver()
        } catch (e: Exception) {
        }
    }

    /**
     * Any matching broadcast reloads the list from the first page, whatever the intent holds.
     */
    private val mReloadHistoryReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            reloadHistory(0L)
        }
    }

    /**
     * Acts only when the blocked user id extra is present and the fragment is added; -1 is the
     * default for a missing value and is skipped. Anything thrown while removing rows is caught.
     */
    private val mBlockedUserReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            try {
                if (intent?.hasExtra("INTENT_BLOCKED_USER_ID") == true && this@VideoChatHistoryFragment.isAdded) {
                    val userId = intent.getLongExtra("INTENT_BLOCKED_USER_ID", -1L)
                    if (userId != -1L) {
                        removeHistoryByUserId(userId)
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Sets friend status 3 on every card for the user id in the extra, with the same -1 default
     * and added check as the blocked-user receiver.
     */
    private val mAcceptedFriendRequestReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            try {
                if (intent?.hasExtra("INTENT_ACCEPTED_FRIEND_REQUEST_USER_ID") == true && this@VideoChatHistoryFragment.isAdded) {
                    val userId = intent.getLongExtra("INTENT_ACCEPTED_FRIEND_REQUEST_USER_ID", -1L)
                    if (userId != -1L) {
                        updateFriendStatus(userId, 3)
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Without a view there are no carousels to change, so the notification is dropped. Each
     * handled type reads a user id with -1 as the missing default. Type 19 sets status 0, type 1
     * sets 3, type 3 sets 0 and type 0 sets 2. Type 2 removes that user's rows. Any other type is
     * ignored.
     */
    override fun onReceivedNotification(type: Int, intent: Intent?) {
        if (view == null) {
            return
        }

        when (type) {
            19 -> {
                if (intent?.hasExtra("NOTIFICATION_FRIEND_ID") == true) {
                    val userId = intent.getLongExtra("NOTIFICATION_FRIEND_ID", -1L)
                    if (userId != -1L) {
                        updateFriendStatus(userId, 0)
                    }
                }
            }

            1, 3 -> {
                if (intent?.hasExtra("NOTIFICATION_FRIEND_ID") == true) {
                    val userId = intent.getLongExtra("NOTIFICATION_FRIEND_ID", -1L)
                    if (userId != -1L) {
                        updateFriendStatus(userId, if (type == 3) 0 else 3)
                    }
                }
            }

            0 -> {
                if (intent?.hasExtra("NOTIFICATION_FRIEND_ID") == true) {
                    val userId = intent.getLongExtra("NOTIFICATION_FRIEND_ID", -1L)
                    if (userId != -1L) {
                        updateFriendStatus(userId, 2)
                    }
                }
            }

            2 -> {
                if (intent?.hasExtra("NOTIFICATION_BLOCKER_ID") == true) {
                    val userId = intent.getLongExtra("NOTIFICATION_BLOCKER_ID", -1L)
                    if (userId != -1L) {
                        removeHistoryByUserId(userId)
                    }
                }
            }
        }
    }

    /**
     * Must be implemented by the host activity, or onAttach throws. Only onGoToDiscover is called
     * from this fragment, by the placeholder's discover button.
     */
    interface OnFragmentInteractionListener {
        fun onBuyProduct(product: OneTimeProductModel, payload: AnalyticPayload?)
        fun onBuyProduct(product: SubscriptionProductModel, payload: AnalyticPayload?)
        fun onGoToDiscover()
    }
}
