package com.pririlin.moco360.main.friend.view

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.BaseResponseModel
import com.pririlin.moco360.base.model.BroadcastUtil
import com.pririlin.moco360.base.model.Logger
import com.pririlin.moco360.base.model.MessageUtils
import com.pririlin.moco360.base.model.ResponseModel
import com.pririlin.moco360.base.model.StringUtils
import com.pririlin.moco360.base.model.UserModel
import com.pririlin.moco360.base.model.WrapperResponseModel
import com.pririlin.moco360.base.view.BaseViewModelFragment
import com.pririlin.moco360.main.discover.view.OutgoingVideoChatActivity
import com.pririlin.moco360.main.friend.model.BaseFriendModel
import com.pririlin.moco360.main.friend.model.FriendModel
import com.pririlin.moco360.main.friend.model.FriendRequestModel
import com.pririlin.moco360.main.friend.model.FriendResponseModel
import com.pririlin.moco360.main.friend.viewmodel.FriendViewModel
import com.pririlin.moco360.main.view.MainPlaceHolderView
import com.pririlin.moco360.profile.view.ProfileActivity

/**
 * Friend list screen: shows favourites, friends and pending requests from two view-model requests,
 * and reloads when broadcasts or notifications report a change. The parent fragment must implement
 * OnParentFragmentInteractionListener.
 */
class FriendListFragment : BaseViewModelFragment<FriendViewModel>(FriendViewModel::class.java) {

    private lateinit var mAdapter: FriendListAdapter
    private var mParentListener: OnParentFragmentInteractionListener? = null

    /**
     * Updates a single row in place without a reload. Both extras must be present, and an id of 0
     * or less is ignored.
     */
    private val mMarkAsFavouriteChangeReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (isActivityFinishing()) {
                return
            }
            if (intent != null && intent.hasExtra("INTENT_USER_ID") && intent.hasExtra(
                    "INTENT_IS_FAVOURITE"
                )
            ) {
                val userId = intent.getLongExtra("INTENT_USER_ID", -1)
                val isFavourite = intent.getBooleanExtra("INTENT_IS_FAVOURITE", false)
                if (userId > 0 && view != null) {
                    mAdapter.updateFavourite(userId, isFavourite)
                }
            }
        }
    }

    /**
     * Shared by the accepted and declined request actions. Either one triggers a full reload.
     */
    private val mReloadListFriendReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (isActivityFinishing()) {
                return
            }
            reloadFriend()
        }
    }

    interface OnParentFragmentInteractionListener {
        fun onGoToDiscover()
        fun onOpenFriendProfile(model: BaseFriendModel)
        fun onGetUserModel()
    }

    /**
     * Fails fast here, so a wrong parent shows up at attach time and not on the first button
     * click.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment receives events from this fragment
        if (parentFragment is OnParentFragmentInteractionListener) {
            mParentListener = parentFragment as OnParentFragmentInteractionListener?
        } else {
            throw RuntimeException("$parentFragment must implement OnParentFragmentInteractionListener")
        }
    }

    /**
     * Cleared so no callback reaches a detached parent. Callers use safe calls or null checks.
     */
    override fun onDetach() {
        super.onDetach()
        mParentListener = null
    }

    /**
     * Receivers are registered in onCreate and removed in onDestroy, so they outlive each view
     * instance and still fire while the fragment is on the back stack.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerReceivedNotificationReceiver()
        registerMarkAsFavouriteChangeReceiver()
        registerAcceptedFriendRequestReceiver()
        registerDeclinedFriendRequestReceiver()
    }

    override fun getScreenName(): String? {
        return "Friend list"
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_friend_list, container, false)
    }

    /**
     * initView must create mAdapter before any observer callback uses it. LiveData only dispatches
     * once the view lifecycle is started, which happens after this method returns.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViewModel()
        initView()
        reloadFriend()
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceivedNotificationReceiver()
        unregisterMarkAsFavouriteChangeReceiver()
        unregisterAcceptedFriendRequestReceiver()
        unregisterDeclinedFriendRequestReceiver()
    }

    /**
     * Only notification types 0 to 3 reload the list. Other types are left to the base class.
     */
    override fun onReceivedNotification(type: Int, intent: Intent?) {
        super.onReceivedNotification(type, intent)
        if (type == 0
            || type == 1
            || type == 2
            || type == 3
        ) {
           reloadFriend()
        }
    }

    /**
     * Skips the reload when the fragment is not attached, since reloadFriend needs the view and
     * the parent listener.
     */
    override fun onReloadData(vararg params: Any) {
        super.onReloadData(*params)
        if (isAdded) {
            reloadFriend()
        }
    }

    private fun initViewModel() {
        if (isActivityFinishing()) {
            return
        }
        // The spinner is stopped first, so it never stays on after an error or an empty result.
        val friendObserver = mViewModel.friendObserver
        friendObserver.observe(
            viewLifecycleOwner,
            object : Observer<WrapperResponseModel<FriendResponseModel>> {
                override fun onChanged(friendResponseModelWrapperResponseModel: WrapperResponseModel<FriendResponseModel>?) {
                    setRefreshing(
                        requireView().findViewById(R.id.srlFriend), false
                    )
                    if (friendResponseModelWrapperResponseModel != null && friendResponseModelWrapperResponseModel.hasError()) {
                        onResponseError(
                            requireView().findViewById<CoordinatorLayout>(R.id.clRoot),
                            R.string.msg_getting_data_from_server_failed,
                            friendResponseModelWrapperResponseModel.error
                        )
                        showPlaceHolderIfNeeded()
                    } else {
                        val data = friendResponseModelWrapperResponseModel?.model?.data
                        // With no data, both sections are cleared, but ids already added to
                        // appShareData stay there.
                        if (data == null) {
                            mAdapter.setFavourites(null)
                            mAdapter.setFriends(null)
                            mViewModel.appShareData.reloadListChatObserver.postValue(true)
                        } else {
                            val favourites: ArrayList<FriendModel> = ArrayList()
                            val friends: ArrayList<FriendModel> = ArrayList()
                            // Type 0 goes to friends and type 1 to favourites. Other types are
                            // left out of both lists. For example, items of types 0, 1 and 2 give
                            // one friend and one favourite.
                            for (item in data) {
                                if (item.type == 0) {
                                    friends.add(item)
                                } else if (item.type == 1) {
                                    favourites.add(item)
                                }
                            }
                            mAdapter.setFavourites(favourites)
                            mAdapter.setFriends(friends)
                            // Built from every item, including types left out above, so the same
                            // three items give three ids.
                            val friendIds: ArrayList<Long> = ArrayList()
                            for (item in data) {
                                friendIds.add(item.friend.id)
                            }
                            val appShareData = mViewModel.appShareData
                            appShareData.addAllFriendId(friendIds)
                            // The chat list is told to reload whether or not the friend data is
                            // empty.
                            appShareData.reloadListChatObserver.postValue(true)
                        }
                        showPlaceHolderIfNeeded()
                    }
                }
            })

        val loadFriendRequestObserver = mViewModel.loadFriendRequestObserver
        loadFriendRequestObserver.observe(
            viewLifecycleOwner,
            object : Observer<WrapperResponseModel<ResponseModel<ArrayList<FriendRequestModel>>>?> {
                override fun onChanged(responseModelWrapperResponseModel: WrapperResponseModel<ResponseModel<ArrayList<FriendRequestModel>>>?) {
                    if (responseModelWrapperResponseModel != null && responseModelWrapperResponseModel.hasError()) {
                        onResponseError(
                            requireView().findViewById<CoordinatorLayout>(R.id.clRoot),
                            R.string.msg_getting_data_from_server_failed,
                            responseModelWrapperResponseModel.error
                        )
                        showPlaceHolderIfNeeded()
                    } else {
                        // Null data is passed through to the adapter as is, so the pending section
                        // follows the latest response even when it is empty.
                        mAdapter.setPendingRequests(responseModelWrapperResponseModel?.model?.data)
                        showPlaceHolderIfNeeded()
                    }
                }
            })

        val acceptFriendRequestObserver = mViewModel.acceptFriendRequestObserver
        acceptFriendRequestObserver.observe(
            viewLifecycleOwner,
            object : Observer<WrapperResponseModel<BaseResponseModel>> {
                override fun onChanged(booleanWrapperResponseModel: WrapperResponseModel<BaseResponseModel>?) {
                    val model = booleanWrapperResponseModel?.model
                    // A response that is neither a success nor an error shows nothing, but the
                    // progress bar is still dismissed below.
                    if (booleanWrapperResponseModel != null && model != null && model.isSuccess){
                        MessageUtils.showCenterToast(
                            layoutInflater.inflate(R.layout.toast_added_to_friend_list, null, false)
                        )
                        reloadFriend()
                        val expectedData = booleanWrapperResponseModel.expectedData
                        // expectedData carries the friend id passed as the last argument of
                        // acceptFriendRequest. The broadcast is sent only when it is a Long.
                        if (expectedData is Long) {
                            val context = context
                            if (context != null) {
                                sendAcceptFriendRequestBroadcast(
                                    context,
                                    1,
                                    expectedData
                                )
                            }
                        }
                    } else if (booleanWrapperResponseModel != null && booleanWrapperResponseModel.hasError()){
                        onResponseError(
                            requireView().findViewById<CoordinatorLayout>(R.id.clRoot),
                            R.string.msg_getting_data_from_server_failed,
                            booleanWrapperResponseModel.error
                        )
                    }
                    // Pairs with showProgressBar in onAcceptFriendClick, so it runs on every
                    // outcome.
                    dismissProgressBar()
                }
            })

        val declineFriendRequestObserver = mViewModel.declineFriendRequestObserver
        declineFriendRequestObserver.observe(viewLifecycleOwner,
            object : Observer<WrapperResponseModel<BaseResponseModel>?> {
                override fun onChanged(baseResponseModelWrapperResponseModel: WrapperResponseModel<BaseResponseModel>?) {
                    val model = baseResponseModelWrapperResponseModel?.model
                    if (baseResponseModelWrapperResponseModel != null && model != null && model.isSuccess) {
                        reloadFriend()
                    } else if (baseResponseModelWrapperResponseModel != null && baseResponseModelWrapperResponseModel.hasError()) {
                        onResponseError(
                            requireView().findViewById<CoordinatorLayout>(R.id.clRoot),
                            R.string.msg_getting_data_from_server_failed,
                            baseResponseModelWrapperResponseModel.error
                        )
                    }
                    // Pairs with showProgressBar in onDeclineFriendClick.
                    dismissProgressBar()
                }
            })
    }

    private fun initView() {
        if (isActivityFinishing()) {
            return
        }
        run {
            val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.srlFriend)
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setColorSchemeColors(
                    ContextCompat.getColor(
                        swipeRefreshLayout.context, R.color.colorPrimary
                    )
                )
                swipeRefreshLayout.setOnRefreshListener(object :
                    SwipeRefreshLayout.OnRefreshListener {
                    override fun onRefresh() {
                        reloadFriend()
                    }
                })
            }
        }

        mAdapter = FriendListAdapter(context!!)
        // Section headers are turned on before the adapter is attached to the list.
        mAdapter.showHeader = true
        mAdapter.setOnAcceptOrDeclineFriendClickListener(object :
            FriendListAdapter.OnAcceptOrDeclineFriendClickListener {
            override fun onAcceptFriendClick(friendRequestModel: FriendRequestModel, position: Int) {
                Logger.d("Action: Accept, position: $position")
                showProgressBar()

                val appSharedPref = mViewModel.appSharedPref
                // Falls back to 0 when there is no add-friend product or it has no price.
                val price = mViewModel.appShareData.addFriendInternalProduct?.price?.toFloat() ?: 0f

                // Treated as false when no user model is stored.
                val isUsedFeaturesFree = appSharedPref.userModel?.isUsedFeaturesFree ?: false

                // getScreenName in this class always returns a non-null string, so the assertion
                // holds.
                mViewModel.acceptFriendRequest(friendRequestModel.friendId, isUsedFeaturesFree, getScreenName()!!, price, friendRequestModel.friendId)

            }

            override fun onDeclineFriendClick(friendRequestModel: FriendRequestModel, position: Int) {
                Logger.d("Action: Decline, position: $position")
                showProgressBar()

                mViewModel.declineFriendRequest(
                    friendRequestModel.friendId, friendRequestModel.friendId
                )
            }

        })

        mAdapter.setOnItemClickListener(object : FriendListAdapter.OnItemClickListener {
            override fun onItemClick(baseFriendModel: BaseFriendModel, position: Int) {
                // The last argument is true only for FriendModel items, and false for pending
                // requests and any other BaseFriendModel.
                ProfileActivity.startActivity(
                    context!!, baseFriendModel.friendId,
                    baseFriendModel is FriendModel
                )
            }

        })

        mAdapter.setOnMakeCallOrMessageToFriendListener(object : FriendListAdapter.OnMakeCallOrMessageToFriendListener {
            override fun onCallToFriend(friendModel: BaseFriendModel, position: Int) {
                if (context != null) {
                    var friend: UserModel? = null
                    // An accepted friend is called through its friend user, and a request through
                    // its sender. Any other subtype starts no call.
                    if (friendModel is FriendModel) {
                        friend = friendModel.friend
                    } else if (friendModel is FriendRequestModel) {
                        friend = friendModel.sender
                    }
                    if (friend != null) {
                        OutgoingVideoChatActivity.startActivity(context!!, friend)
                    }
                }
            }

            override fun onMessageToFriend(friendModel: BaseFriendModel, position: Int) {
                if (context != null) {
                    PrivateChatActivity.startActivity(context!!, friendModel.friendId)
                }
            }
        })
        run {
            val listView = requireView().findViewById<ListView>(R.id.lvFriend)
            listView?.adapter = mAdapter
        }
        run {
            val mphPlaceHolder =
                requireView().findViewById<MainPlaceHolderView>(R.id.mphPlaceHolder)
            if (mphPlaceHolder != null) {
                val btnDiscover = mphPlaceHolder.btnDiscover
                btnDiscover?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        if (mParentListener != null) {
                            mParentListener!!.onGoToDiscover()
                        }
                    }
                })
            }
        }
    }

    /**
     * Both the requests and the friends are always loaded from page 0. The parent is also asked to
     * refresh the user model.
     */
    private fun reloadFriend(isRefreshing: Boolean = true) {
        if (view == null) {
            return
        }
        setRefreshing(
            requireView().findViewById(R.id.srlFriend), isRefreshing
        )
        mViewModel.getFriendRequest(0)
        mViewModel.getFriends(0)

        mParentListener?.onGetUserModel()
    }

    /**
     * The placeholder and the list are never visible together. The placeholder shows only when the
     * adapter holds no rows.
     */
    private fun showPlaceHolderIfNeeded() {
        if (requireView().findViewById<MainPlaceHolderView>(R.id.mphPlaceHolder) != null){
            (requireView().findViewById<MainPlaceHolderView>(R.id.mphPlaceHolder)).visibility = if (mAdapter.count == 0) View.VISIBLE else View.GONE
        }
        if (requireView().findViewById<ListView>(R.id.lvFriend) != null){
            (requireView().findViewById<ListView>(R.id.lvFriend)).visibility =
                if (mAdapter.count > 0) View.VISIBLE else View.GONE
        }

    }

    private fun sendAcceptFriendRequestBroadcast(
        context: Context,
        type: Int,
        friendId: Long
    ) {
        BroadcastUtil.sendFriendStatusUpdated(
            context, type, friendId
        )
    }

    private fun registerMarkAsFavouriteChangeReceiver() {
        val context = context
        if (context != null) {
            val action =
                StringUtils.formatReceiverAction(context, "RECEIVER_MARK_AS_FAVOURITE_CHANGE")
            context.registerReceiver(mMarkAsFavouriteChangeReceiver, IntentFilter(action))
        }
    }

    /**
     * Exceptions are swallowed so that onDestroy can run all the unregister calls without one
     * failure stopping the rest.
     */
    private fun unregisterMarkAsFavouriteChangeReceiver() {
        try {
            val context = context
            context?.unregisterReceiver(mMarkAsFavouriteChangeReceiver)
        } catch (e: Exception) {
            // Unregister failures are ignored
        }
    }

    /**
     * The same receiver object is registered a second time for the declined action. Android keeps
     * both filters on it.
     */
    private fun registerAcceptedFriendRequestReceiver() {
        val context = context
        if (context != null) {
            val action =
                StringUtils.formatReceiverAction(context, "RECEIVER_ACCEPTED_FRIEND_REQUEST")
            context.registerReceiver(mReloadListFriendReceiver, IntentFilter(action))
        }
    }

    /**
     * unregisterReceiver removes every filter of this receiver, including the declined one. The
     * later unregister call therefore throws, and the catch absorbs it.
     */
    private fun unregisterAcceptedFriendRequestReceiver() {
        try {
            val context = context
            context?.unregisterReceiver(mReloadListFriendReceiver)
        } catch (e: Exception) {
            // Unregister failures are ignored
        }
    }

    private fun registerDeclinedFriendRequestReceiver() {
        val context = context
        if (context != null) {
            val action =
                StringUtils.formatReceiverAction(context, "RECEIVER_DECLINED_FRIEND_REQUEST")
            context.registerReceiver(mReloadListFriendReceiver, IntentFilter(action))
        }
    }

    private fun unregisterDeclinedFriendRequestReceiver() {
        try {
            val context = context
            context?.unregisterReceiver(mReloadListFriendReceiver)
        } catch (e: Exception) {
            // Unregister failures are ignored
        }
    }

    /**
     * mAdapter is lateinit, so calling this before onViewCreated throws
     * UninitializedPropertyAccessException.
     */
    fun getAllFiend(): ArrayList<FriendModel> {
        return mAdapter.getAllFriend()
    }
}
