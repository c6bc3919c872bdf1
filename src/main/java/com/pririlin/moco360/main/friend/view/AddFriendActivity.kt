/*
 * Lets the user search other users and send friend requests, charging an in-app product unless the
 * user may use features free. Search text goes from SearchFriendView to the view model's
 * searchUser, and results come back through userSearchObserver into the adapter. A tap on add
 * either adds for free, confirms with a cached product, fetches the product by the id in the
 * settings, or fetches the settings first. Product results open a confirmation dialog whose
 * confirm action calls addFriend, and the add result updates that row and sends a broadcast.
 */
package com.pririlin.moco360.main.friend.view

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.pririlin.moco360.R
import com.pririlin.moco360.analytic.IAPAnalytic
import com.pririlin.moco360.base.model.BroadcastUtil
import com.pririlin.moco360.base.model.MessageUtils
import com.pririlin.moco360.base.model.UserModel
import com.pririlin.moco360.base.view.BaseRecyclerViewAdapter
import com.pririlin.moco360.main.discover.model.InternalProductModel
import com.pririlin.moco360.main.friend.viewmodel.FriendViewModel
import com.pririlin.moco360.profile.view.ProfileActivity
import com.pririlin.moco360.store.view.AddFriendConfirmationDialog
import com.pririlin.moco360.store.view.InAppProductBaseActivity

class AddFriendActivity : InAppProductBaseActivity<FriendViewModel>(FriendViewModel::class.java) {

    /**
     * Assigned in initView, which runs after initViewModel. The observers still find it set
     * because LiveData only delivers once the activity is started, after onCreate returns.
     */
    private lateinit var mAdapter: AddFriendAdapter
    private lateinit var mViewManager: androidx.recyclerview.widget.RecyclerView.LayoutManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initViewModel()

        initView()
    }

    override fun onResume() {
        super.onResume()

        // Runs the current search again on every resume, so the list is refreshed after coming
        // back from another screen such as a profile.
        findViewById<SearchFriendView>(R.id.sfSearch)?.performSearch()
    }

    private fun initViewModel() {
        mViewModel.userSearchObserver.observe(this, androidx.lifecycle.Observer {
            if (it?.hasModel() == true) {
                // The !! throws if a response has a model but null data.
                mAdapter.setData(it.model?.data!!, true)
                // Visibility depends on the new item count, so it must run after setData.
                showRequirementIfNeeded(findViewById<SearchFriendView>(R.id.sfSearch)?.constraint)
            } else {
                onResponseError(
                    findViewById(R.id.clRoot),
                    R.string.msg_getting_data_from_server_failed,
                    it?.error
                )
            }
        })

        mViewModel.addFriendObserver.observe(this, androidx.lifecycle.Observer {
            dismissProgressBar()

            val receiver = it?.model?.data?.receiver
            // The status is taken from the response and written onto the receiver before the
            // adapter swaps that row in.
            val friendStatus = it?.model?.data?.toFriendStatus()

            if (receiver != null && friendStatus != null) {
                receiver.friendStatus = friendStatus

                mAdapter.updateData(receiver)

                val view = layoutInflater.inflate(R.layout.toast_white_friend_request_sent, null, false)
                MessageUtils.showCenterToast(view)
            } else {
                onResponseError(
                    this.findViewById(R.id.clRoot),
                    R.string.msg_getting_data_from_server_failed,
                    it?.error
                )
            }

            // Sent after both success and failure, outside the if/else.
            BroadcastUtil.sendBroadcast(this, "RECEIVER_GET_USER_INFO")
        })

        mViewModel.getSettingObserver.observe(this, androidx.lifecycle.Observer {
            val settingModel = it?.model?.data
            if (settingModel != null) {
                // The pending add is not retried, so the next tap on add finds the product id
                // here.
                mViewModel.appSharedPref.updateSetting(it.model!!.data!!)
            } else if (it?.hasError() == true) {
                onResponseError(null, R.string.msg_getting_data_from_server_failed, it.error)
            }
        })

        mViewModel.internalProductObserver.observe(this, androidx.lifecycle.Observer {
            var model = it?.model?.data
            // expectedData holds the friend passed to getInternalProduct in the click handler, so
            // the dialog knows whom to add.
            if (model != null && it.expectedData is UserModel) {
                if (isFinishing) return@Observer

                val user = it.expectedData as UserModel
                model = it.model?.data
                val message = getString(R.string.lb_add_friend_fee,
                    model!!.priceAsInt.toString()
                )
                // Caching the product lets later taps skip the fetch and go straight to the
                // dialog.
                mViewModel.appShareData.addFriendInternalProduct = model
                this.showAddFriendConfirmationDialog(this, user, model, message, mViewModel)
            } else if (it?.hasError() == true) {
                onResponseError(null, R.string.msg_getting_data_from_server_failed, it.error)
            }

            dismissProgressBar()
        })
    }

    private fun initView() {
        mAdapter = AddFriendAdapter(ArrayList())
        mAdapter.setOnAddFriendClickListener(object : AddFriendAdapter.OnAddFriendClickListener {
            override fun onAddFriendClick(friend: UserModel, position: Int) {
                val userModel = mViewModel.appSharedPref.userModel

                // Users with free features skip the product and dialog and add at once with isFree
                // true.
                if (userModel != null && userModel.isUsedFeaturesFree) {
                    addFriend(friend, true)
                    return
                }

                val product = mViewModel.appShareData.addFriendInternalProduct
                if (product != null) {
                    val message = this@AddFriendActivity.getString(R.string.lb_add_friend_fee,
                        product.priceAsInt.toString()
                    )
                    showAddFriendConfirmationDialog(this@AddFriendActivity, friend, product, message, mViewModel)
                } else {
                    // If there is no cached product, the product id comes from the stored
                    // settings. If the settings have none, they are fetched, and
                    // getSettingObserver stores them.
                    val productId = mViewModel.appSharedPref.setting.settingModel?.getAddFriendProductId()
                    if (productId != null) {
                        showProgressBar()
                        mViewModel.getInternalProduct(productId, friend)
                    } else {
                        mViewModel.getSetting()
                    }
                }
            }
        })
        mAdapter.setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener<UserModel> {
            override fun onItemClick(view: View, obj: UserModel, position: Int) {
                ProfileActivity.startActivity(this@AddFriendActivity, obj.id, false)
            }
        })

        mViewManager = androidx.recyclerview.widget.LinearLayoutManager(this)

        findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvFriend).apply {
            layoutManager = mViewManager
            adapter = mAdapter

            // Stays hidden until a search returns items; showRequirementIfNeeded switches it.
            visibility = View.GONE
        }

        findViewById<SearchFriendView>(R.id.sfSearch)?.setOnSearchEventListener(object : SearchFriendView.OnSearchEventListener {
            override fun onClearSearch() {
                mAdapter.setData(ArrayList(), true)
                showRequirementIfNeeded(null)
            }

            override fun onSearch(search: String) {
                mViewModel.searchUser(search)
            }

            override fun onDoneClick() {
                finish()
            }
        })

        findViewById<TextView>(R.id.tvRequirement)?.apply {
            // Shows the user's own user name, or an empty name if no user is stored.
            text =  getString(R.string.lb_my_id, mViewModel.appSharedPref.userModel?.userName ?: "")
        }
    }

    /**
     * With 0 items, the requirement text shows and the list hides. With the constraint "abc" and 3
     * items, the list shows and the result count is visible with 3. A null or empty constraint
     * hides the count.
     */
    private fun showRequirementIfNeeded(constraint: String?) {
        findViewById<TextView>(R.id.tvRequirement)?.visibility = if (mAdapter.itemCount == 0) View.VISIBLE else View.GONE
        findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvFriend)?.visibility = if (mAdapter.itemCount > 0) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tvNumberResult)?.visibility = if (TextUtils.isEmpty(constraint)) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.tvNumberResult)?.apply {
            text = getString(R.string.lb_number_results, mAdapter.itemCount)
        }
    }

    private fun showAddFriendConfirmationDialog(
        context: Context,
        userModel: UserModel,
        product: InternalProductModel,
        message: String,
        vm: FriendViewModel
    ) {
        // Confirming adds the friend as paid (isFree false). If coins run short, a failed purchase
        // is tracked with this screen's name and the product price before the out-of-coin dialog
        // is shown.
        val obj = AddFriendConfirmationDialog(
            context = context,
            mProduct = product,
            mMessage = message,
            mAppSharedPref = vm.appSharedPref,
            mOnAddFriend = {
                addFriend(userModel, false)
            },
            onShowOutOfCoinDialog = {
                IAPAnalytic.trackProductPurchaseFailed(
                    getScreenName(),
                    "IAP",
                    "Add Friend",
                    product.price,
                    "Coins",
                    isOutOfCoin = true
                )
                onCreateOutOfCoinDialog()?.show()
            }
        )

        obj.show()
    }

    private fun addFriend(userModel: UserModel, isFree: Boolean) {
        // The progress bar is dismissed in addFriendObserver when the result arrives.
        showProgressBar()

        mViewModel.addFriend(userModel, "Add friend", isFree)
    }

    /**
     * Also passed to analytics when an add fails for lack of coins.
     */
    override fun getScreenName(): String {
        return "Add friend"
    }

    override fun getLayout(): Int {
        return R.layout.activity_add_friend
    }
}
