/*
 * Lists blocked users in a swipe-to-refresh RecyclerView and lets each one be unblocked or opened
 * as a profile. getBlockedUsers turns the spinner on and asks the view model for data. The
 * blockedUsersObserver callback then turns the spinner off, updates the count title and replaces
 * the adapter's data. Unblocking calls deleteBlockedUser, and on success the
 * deleteBlockedUsersObserver callback reloads the list and shows a centered toast. The list is
 * fetched again on every onResume and on each pull-to-refresh.
 */
package com.pririlin.moco360.main.friend.view

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.BaseResponseModel
import com.pririlin.moco360.base.model.BlockedUserModel
import com.pririlin.moco360.base.model.MessageUtils
import com.pririlin.moco360.base.model.WrapperResponseModel
import com.pririlin.moco360.base.view.BaseRecyclerViewAdapter
import com.pririlin.moco360.base.view.BaseViewModelActivity
import com.pririlin.moco360.base.view.LineItemDecorder
import com.pririlin.moco360.main.friend.model.BlockedUserListResponseModel
import com.pririlin.moco360.main.friend.viewmodel.BlockedUserViewModel
import com.pririlin.moco360.profile.view.ProfileActivity

class BlockedUserActivity : BaseViewModelActivity<BlockedUserViewModel>(BlockedUserViewModel::class.java) {
    private lateinit var mViewManager: RecyclerView.LayoutManager
    private lateinit var mAdapter: BlockedUserAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_blocked_user)

        // The observers are registered before initView creates mAdapter, and their callbacks read
        // mAdapter, so mAdapter must be set before the first result arrives.
        initViewModel()
        initView()
    }

    override fun onResume() {
        super.onResume()

        // Reloading here, rather than once in onCreate, refreshes the list each time the screen
        // comes back, for example after a profile opened by a row tap.
        getBlockedUsers()
    }

    private fun initViewModel() {
        mViewModel.blockedUsersObserver.observe(this, Observer<WrapperResponseModel<BlockedUserListResponseModel>> { model ->
            setRefreshing(false)

            // A missing wrapper, model or data list counts as a failure: the list is cleared, and
            // an error is shown only when the wrapper carries one.
            if (model != null && model.hasModel() && model.model?.data != null) {
                val size = model.model?.data!!.size
                val tvBlockedUsersTitle = findViewById<TextView>(R.id.tvBlockedUsersTitle)
                if (tvBlockedUsersTitle != null) {
                    // The count is wrapped in parentheses and left out when it is zero; for
                    // example, 3 users pass "(3)" and no users pass nothing to fill in.
                    tvBlockedUsersTitle.text = if (size == 0) {
                        getString(R.string.lb_blocked_user_and_count, "")
                    } else {
                        getString(R.string.lb_blocked_user_and_count, "(" + size + ")")
                    }
                }

                mAdapter.setData((model.model?.data as ArrayList<BlockedUserModel>?)!!, true)
            } else {
                mAdapter.setData(ArrayList(), true)

                if (model != null && model.hasError()) {
                    onResponseError(findViewById<CoordinatorLayout>(R.id.clRoot), R.string.msg_getting_data_from_server_failed, model.error)
                }
            }
        })

        mViewModel.deleteBlockedUsersObserver.observe(this, Observer<WrapperResponseModel<BaseResponseModel>> { responseModel ->
            if (responseModel != null && responseModel.model != null && responseModel.model!!.isSuccess) {
                // A successful result reloads the list so the unblocked user disappears, then
                // shows the toast; any other result reports an error only when one is attached.
                getBlockedUsers()

                val toastView = layoutInflater.inflate(R.layout.toast_black_unblock_user_sent, null, false)
                MessageUtils.showCenterToast(toastView)
            } else if (responseModel != null && responseModel.hasError()) {
                onResponseError(findViewById(R.id.clRoot), R.string.msg_getting_data_from_server_failed, responseModel.error)
            }
        })
    }

    override fun getScreenName(): String {
        return "Blocked users"
    }

    private fun initView() {
        initToolbarView()

        val tvBlockedUsersTitle = findViewById<TextView>(R.id.tvBlockedUsersTitle)
        if (tvBlockedUsersTitle != null) {
            tvBlockedUsersTitle.text = getString(R.string.lb_blocked_user_and_count, "")
        }

        // The adapter starts empty, and the first load's result fills it.
        mAdapter = BlockedUserAdapter(ArrayList())
        mAdapter.setOnUnblockUserClickListener(object : BlockedUserAdapter.OnUnblockUserClickListener {
            override fun onUnblockClick(blockedUserModel: BlockedUserModel, position: Int) {
                // Sends the blocked entry's own id, whereas the row tap below opens the profile
                // using the nested blockedUser's id.
                mViewModel.deleteBlockedUser(blockedUserModel.id)
            }
        })

        mAdapter.setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener<BlockedUserModel> {
            override fun onItemClick(view: View, obj: BlockedUserModel, position: Int) {
                ProfileActivity.startActivity(this@BlockedUserActivity, obj.blockedUser.id, false, obj)
            }
        })

        mViewManager = LinearLayoutManager(this)


        val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.srlBlockedUser)
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorPrimary))
        }

        val srlBlockedUser = findViewById<SwipeRefreshLayout>(R.id.srlBlockedUser)
        if (srlBlockedUser != null) {
            srlBlockedUser.setOnRefreshListener {
                getBlockedUsers()
            }
        }

        val rvBlockedUser = findViewById<RecyclerView>(R.id.rvBlockedUser)
        if (rvBlockedUser != null) {
            rvBlockedUser.setHasFixedSize(true)
            rvBlockedUser.adapter = mAdapter
            rvBlockedUser.layoutManager = mViewManager

            rvBlockedUser.addItemDecoration(
                    LineItemDecorder(
                            ContextCompat.getColor(rvBlockedUser.context, R.color.divider_color),
                            rvBlockedUser.resources.getDimensionPixelSize(R.dimen.divider_height),
                            0))
        }
    }

    @Synchronized
    private fun setRefreshing(isRefreshing: Boolean) {
        val srlFriend = findViewById<SwipeRefreshLayout>(R.id.srlBlockedUser)
        // Skips a start request when the spinner is already showing, so repeated loads don't post
        // again; a stop request always goes through.
        if (isRefreshing && srlFriend != null && srlFriend.isRefreshing == isRefreshing) {
            return
        }

        val srlBlockedUser = findViewById<SwipeRefreshLayout>(R.id.srlBlockedUser)
        // Posting defers the change to the view's message queue, so it applies after pending
        // layout work, such as a refresh started from onResume.
        srlBlockedUser?.post { findViewById<SwipeRefreshLayout>(R.id.srlBlockedUser).isRefreshing = isRefreshing }
    }

    private fun getBlockedUsers() {
        // The blockedUsersObserver callback switches the spinner off on every delivered result,
        // whether it succeeds or fails.
        setRefreshing(true)

        mViewModel.getBlockedUsers()
    }
}
