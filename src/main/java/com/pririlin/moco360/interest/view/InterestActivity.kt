/*
 * Shows a three-column grid of interests and lets the user pick from it, either during sign-up or
 * to edit a selection that is handed back to the caller. onCreate reads the intent extras, then
 * registers the view model observers, then builds the views, and only then asks the view model to
 * load interests, so the adapter and the preselected ids exist before any response arrives. Item
 * taps and the loaded preselection both feed the view model's selected-id list, and that list
 * decides the OK button state. In result mode the chosen ids and names go back to the caller.
 * Otherwise the selection is sent to the server, then the user is activated, their info is fetched
 * and, if the user is active, the main screen opens.
 */
package com.pririlin.moco360.interest.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pririlin.moco360.R
import com.pririlin.moco360.analytic.SocialAnalytic
import com.pririlin.moco360.base.model.BaseResponseModel
import com.pririlin.moco360.base.model.InterestModel
import com.pririlin.moco360.base.model.MessageUtils
import com.pririlin.moco360.base.model.ResponseModel
import com.pririlin.moco360.base.model.UserModel
import com.pririlin.moco360.base.model.WrapperResponseModel
import com.pririlin.moco360.base.view.BaseRecyclerViewAdapter
import com.pririlin.moco360.base.view.BaseViewModelActivity
import com.pririlin.moco360.interest.viewmodel.InterestViewModel
import java.io.Serializable

class InterestActivity : BaseViewModelActivity<InterestViewModel>(InterestViewModel::class.java) {

    /**
     * True when launched through startActivityForResult; it switches the screen name, hides the
     * message and makes OK return a result instead of calling the server.
     */
    private var mShouldReturnResult: Boolean = false
    /**
     * Set only from the intent extra, and initView uses it for the OK label, so getIntentData must
     * run before initView.
     */
    private lateinit var mButtonName: String

    private lateinit var mViewManager: RecyclerView.LayoutManager
    private lateinit var mAdapter: InterestAdapter
    /**
     * Ids preselected by the caller; null when the extra is absent, as with startActivity.
     */
    private var mSelectedIds: ArrayList<Long>? = null

    override fun getScreenName(): String? =
        if (mShouldReturnResult) "User - Profile - Edit - Interests" else "Interests"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_interest)

        getIntentData()
        initViewModel()
        initView()

        // Called last, because the interest observer writes straight into mAdapter, which initView
        // creates.
        mViewModel.getInterests()
    }

    private fun getIntentData() {
        if (intent != null) {
            mButtonName = intent.getStringExtra(INTENT_BUTTON_NAME)
            mShouldReturnResult = intent.getBooleanExtra(INTENT_SHOULD_RETURN_RESULT, false)
            if (intent.hasExtra(INTENT_INTEREST_SELECTED_ID)) {
                // startActivityForResult writes this extra as a Serializable ArrayList, so the
                // cast matches that launcher.
                mSelectedIds = intent.getSerializableExtra(INTENT_INTEREST_SELECTED_ID) as ArrayList<Long>
            }
        }
    }

    private fun initViewModel() {
        mViewModel.getInterestObserver.observe(this, object : Observer<WrapperResponseModel<ResponseModel<ArrayList<InterestModel>>>?> {
            override fun onChanged(model: WrapperResponseModel<ResponseModel<ArrayList<InterestModel>>>?) {

                // A null wrapper, a missing model or missing data all take the error branch.
                if (model?.model?.data != null) {
                    mAdapter.setData(model.model?.data!!, true)

                    if (mSelectedIds != null && !mSelectedIds!!.isEmpty()) {
                        // Passes the loaded models that match the caller's preselected ids to the
                        // view model's selection, then refreshes OK, so an existing selection
                        // enables OK without any tap.
                        mViewModel.updateSelectedInterest(mAdapter.getInterestModelById(mSelectedIds!!))
                        updateOKButton()
                    }

                } else {
                    onResponseError(findViewById(R.id.clRoot),
                            R.string.msg_getting_data_from_server_failed,
                            model?.error)
                }
            }
        })

        mViewModel.updateUserInterestObserver.observe(this, object : Observer<WrapperResponseModel<BaseResponseModel>?> {
            override fun onChanged(model: WrapperResponseModel<BaseResponseModel>?) {
                if (model != null && model.model != null && model.model!!.isSuccess) {
                    // In result mode a successful update does nothing here, since that mode
                    // returns through updateUserInterest without calling the server.
                    if (!mShouldReturnResult) {
                        val userModel = mViewModel.appSharedPref.userModel

                        // Prefers the stored avatarDocumentId, then the id nested under
                        // avatar.document, else null; for example, a null avatarDocumentId with
                        // avatar.document.id 7 gives 7.
                        val avatarId: Long? = when {
                            userModel?.avatarDocumentId != null -> userModel.avatarDocumentId
                            userModel?.avatar?.document?.id != null -> userModel.avatar?.document?.id
                            else -> null
                        }

                        // expectedData is untyped, so it counts as the id list only when it is a
                        // non-empty List whose first element is a Long; listOf(3L, 5L) is passed
                        // on, while an empty list or a list of strings becomes an empty list.
                        val interests = if (model.expectedData is List<*> && (model.expectedData as List<*>).isNotEmpty()
                                && (model.expectedData as List<*>)[0] is Long) {
                            model.expectedData as List<Long>
                        } else {
                            ArrayList<Long>()
                        }

                        mViewModel.activeUser(userModel, avatarId, interests)
                    }
                } else {
                    onResponseError(findViewById(R.id.clRoot),
                            R.string.msg_getting_data_from_server_failed,
                            if (model != null) model.error else null)
                }
            }
        })

        mViewModel.activeUserObserver.observe(this, object : Observer<WrapperResponseModel<BaseResponseModel>?> {
            override fun onChanged(model: WrapperResponseModel<BaseResponseModel>?) {
                if (model?.model != null && model.model!!.isSuccess) {
                    // A successful activation triggers a fetch of the user's own info, which
                    // getMyUserModelObserver handles.
                    mViewModel.getMyUserInfo()
                    SocialAnalytic.trackSignUpSuccessful()
                } else {
                    onResponseError(findViewById(R.id.clRoot),
                            R.string.msg_sending_data_to_server_failed,
                            if (model != null) model.error else null)
                }
            }
        })

        mViewModel.getMyUserModelObserver.observe(this, object : Observer<WrapperResponseModel<ResponseModel<UserModel>>?> {
            override fun onChanged(model: WrapperResponseModel<ResponseModel<UserModel>>?) {
                // Only an active user is stored and moved on to the main screen; an inactive or
                // missing user is reported as not activated.
                if (model?.model != null && model.model!!.data != null && model.model!!.data!!.isActive) {
                    mViewModel.appSharedPref.setUserModel(model.model?.data)
                    goToMainScreen(0L)
                } else {
                    onResponseError(findViewById(R.id.clRoot),
                            R.string.msg_user_is_not_activated,
                            if (model != null) model.error else null)
                }
            }
        })
    }


    private fun initView() {
        initToolbarView()

        val tvInterestMessage = findViewById<TextView>(R.id.tvInterestMessage)
        if (tvInterestMessage != null) {
            // The sign-up message shows only outside result mode.
            tvInterestMessage.visibility = if (mShouldReturnResult) View.GONE else View.VISIBLE
        }

        mAdapter = InterestAdapter(ArrayList())
        mAdapter.setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener<InterestModel> {
            override fun onItemClick(view: View, obj: InterestModel, position: Int) {
                // A tap hands the tapped model to the view model's selection, then re-evaluates
                // OK.
                mViewModel.updateSelectedInterest(obj)
                updateOKButton()
            }
        })

        if (mSelectedIds != null && !mSelectedIds!!.isEmpty()) {
            // Marks the preselected ids in the adapter before any data loads; the view model's
            // list is filled later, in the interest observer.
            mAdapter.setSelectedId(mSelectedIds!!)
        }

        // Three interests per row.
        mViewManager = GridLayoutManager(this, 3)
        val rvInterests = findViewById<RecyclerView>(R.id.rvInterests)
        if (rvInterests != null) {


            rvInterests.setHasFixedSize(true)
            rvInterests.layoutManager = mViewManager
            rvInterests.adapter = mAdapter
        }

        val  btnOk = findViewById<Button>(R.id.btnOk)
        if (btnOk != null) {
            btnOk.text = mButtonName
            btnOk.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    updateUserInterest()
                }
            })
        }
        // Runs once at start-up; with nothing selected in the view model yet, OK starts disabled.
        updateOKButton()
    }


    private fun updateUserInterest() {
        // An empty selection only shows a snackbar and neither returns nor sends anything.
        if (mViewModel.selectedInterestIds.isEmpty())
        {
            MessageUtils.showSnackbar(findViewById(R.id.clRoot), R.string.msg_select_at_least_one_interest, 0)
        }
        else if (mShouldReturnResult) {
            val intent = Intent()
            // Ids go back under the same key the launcher uses for preselection.
            intent.putExtra(INTENT_INTEREST_SELECTED_ID, mViewModel.selectedInterestIds as Serializable)
            intent.putExtra(INTENT_INTEREST_SELECTED_NAME, mViewModel.getSelectedInterestNames())
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        else
        {
            // In sign-up mode the server update starts the chain handled by
            // updateUserInterestObserver.
            mViewModel.updateUserInterest()
        }
    }

    private fun updateOKButton() {
        // OK is enabled, clickable and given the enabled background only while at least one
        // interest is selected.
        val situation = !mViewModel.selectedInterestIds.isEmpty()

        val btnOk = findViewById<Button>(R.id.btnOk)
        if (btnOk != null) {
            btnOk.isEnabled = situation
            btnOk.isClickable = situation
            val resource = if (situation) DONE_BUTTON_ENABLE_BACKGROUND else DONE_BUTTON_DISABLE_BACKGROUND

            btnOk.setBackgroundResource(resource)
        }
    }


    companion object {

        const val INTENT_INTEREST_SELECTED_ID = "INTENT_INTEREST_SELECTED_ID"
        const val INTENT_INTEREST_SELECTED_NAME = "INTENT_INTEREST_SELECTED_NAME"
        private const val INTENT_BUTTON_NAME = "INTENT_BUTTON_NAME"
        private const val INTENT_SHOULD_RETURN_RESULT = "INTENT_SHOULD_RETURN_RESULT"
        private val DONE_BUTTON_ENABLE_BACKGROUND = R.drawable.shape_green_button_enable_radius_100_bg
        private val DONE_BUTTON_DISABLE_BACKGROUND = R.drawable.shape_green_button_disable_radius_100_bg

        /**
         * Opens the screen for sign-up, with no preselection, and OK sends the selection to the
         * server.
         */
        @JvmStatic fun startActivity(context: Context, buttonName: String) {
            val intent = Intent(context, InterestActivity::class.java)
            intent.putExtra(INTENT_BUTTON_NAME, buttonName)
            intent.putExtra(INTENT_SHOULD_RETURN_RESULT, false)
            context.startActivity(intent)
        }

        /**
         * Opens the screen to edit an existing selection; with RESULT_OK the result carries the
         * chosen ids and names under INTENT_INTEREST_SELECTED_ID and
         * INTENT_INTEREST_SELECTED_NAME.
         */
        @JvmStatic fun startActivityForResult(activity: Activity, buttonName: String, selectedIds: ArrayList<Long>, requestCode: Int) {
            val intent = Intent(activity, InterestActivity::class.java)
            intent.putExtra(INTENT_BUTTON_NAME, buttonName)
            intent.putExtra(INTENT_SHOULD_RETURN_RESULT, true)
            intent.putExtra(INTENT_INTEREST_SELECTED_ID, selectedIds as Serializable)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
