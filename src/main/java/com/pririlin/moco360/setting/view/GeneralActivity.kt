/*
 * Shows the general settings screen and ties its controls to GeneralViewModel: onCreate sets the
 * layout, registers two LiveData observers and then wires the views. The notification switch asks
 * for confirmation before the view model sends the change. Its observer either stores the
 * confirmed value in the saved user model or flips the switch back when the request fails.
 * Deleting all call history shows a progress bar, and its observer hides it, then on success sends
 * a broadcast and a centered toast. The remaining rows open other activities or web pages, log
 * out, or call goToMarketForReviewing.
 */
package com.pririlin.moco360.setting.view

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Observer

import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.AppInfo
import com.pririlin.moco360.base.model.BaseResponseModel
import com.pririlin.moco360.base.model.BroadcastUtil
import com.pririlin.moco360.base.model.MessageUtils
import com.pririlin.moco360.base.model.WrapperResponseModel
import com.pririlin.moco360.base.view.BaseViewModelActivity
import com.pririlin.moco360.base.view.ConfirmDialog
import com.pririlin.moco360.base.view.WebViewActivity
import com.pririlin.moco360.main.friend.view.BlockedUserActivity
import com.pririlin.moco360.setting.viewmodel.GeneralViewModel

class GeneralActivity : BaseViewModelActivity<GeneralViewModel>(GeneralViewModel::class.java) {

    companion object {
        private const val URL_ABOUT = "https://app-portal.example/about?is-app=true"
        private const val URL_FAQ = "https://app-portal.example/help?is-app=true"
        private const val URL_TERMS_AND_CONDITIONS = "https://app-portal.example/terms?is-app=true"
    }

    /**
     * Kept in a field rather than inline so the failure path can detach and reattach this same
     * listener around a programmatic switch change. The switch has already moved when this runs,
     * and the request is sent only once OK is pressed.
     */
    private val mOnCheckedChangedListener = object : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(button: CompoundButton?, isOn: Boolean) {
            // Skips the dialog while the activity is closing; the switch then keeps its new
            // position and no request is sent.
            if (!isFinishing) {
                val dialog = ConfirmDialog(this@GeneralActivity)
                dialog.show()
                dialog.setMessage(if (isOn) R.string.msg_notification_turn_on else R.string.msg_notification_turn_off)
                dialog.setPositiveButton(View.OnClickListener {
                    dialog.dismiss()
                    // The observer reads the response's expectedData as this Boolean, both to
                    // store it and to undo the switch.
                    this@GeneralActivity.mViewModel.updateNotificationReceived(isOn)
                }, R.string.lb_ok)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_general_setting)

        initViewModel()
        initView()
    }

    private fun initViewModel() {
        // On success the new value is written only if a saved user exists and expectedData is a
        // Boolean; for example, turning the switch off saves isNotificationReceived = false and
        // persists the user again.
        mViewModel.updateNotificationReceivedObserver.observe(this, object : Observer<WrapperResponseModel<BaseResponseModel>> {
            override fun onChanged(model: WrapperResponseModel<BaseResponseModel>?) {
                if (model?.model?.isSuccess == true) {
                    mViewModel.appSharedPref.userModel?.let {
                        if (model?.expectedData is Boolean) {
                            it.isNotificationReceived = model.expectedData as Boolean
                            mViewModel.appSharedPref.setUserModel(it)
                        }
                    }
                } else {
                    // Revert the switch without triggering the confirmation dialog again
                    if (model?.expectedData is Boolean) {
                        // Removing the listener first stops the isChecked change below from
                        // calling onCheckedChanged and opening another dialog. Example: the user
                        // turned notifications on, so expectedData is true and the switch is set
                        // back to off.
                        findViewById<SwitchCompat>(R.id.scNotification)?.setOnCheckedChangeListener(null)
                        findViewById<SwitchCompat>(R.id.scNotification)?.isChecked = model.expectedData != true
                        findViewById<SwitchCompat>(R.id.scNotification)?.setOnCheckedChangeListener(mOnCheckedChangedListener)
                    }

                    // The error is shown for every failure, including a null response or one
                    // without a Boolean expectedData, where the switch is left as it is.
                    onResponseError(findViewById<CoordinatorLayout>(R.id.clRoot), R.string.msg_getting_data_from_server_failed, model?.error)
                }
            }
        })

        mViewModel.deleteAllVideoChatHistoryObserver.observe(this, object : Observer<WrapperResponseModel<BaseResponseModel>> {
            override fun onChanged(model: WrapperResponseModel<BaseResponseModel>?) {
                // Every response hides the progress bar shown before the delete request. Only a
                // successful result is broadcast and shown in the toast.
                dismissProgressBar()

                // A null wrapper or model also counts as a failure, because the check is != true.
                if (model?.model?.isSuccess != true) {
                    onResponseError(findViewById<CoordinatorLayout>(R.id.clRoot), R.string.msg_getting_data_from_server_failed, model?.error)
                    return
                }

                // Receivers listening for this exact action string are told the history was
                // cleared, so the string must match theirs.
                BroadcastUtil.sendBroadcast(this@GeneralActivity, "RECEIVER_DELETE_ALL_HISTORY")

                MessageUtils.showCenterToast(layoutInflater.inflate(R.layout.toast_black_removed_all_history, null, false))
            }
        })
    }

    private fun initView() {
        initToolbarView()

        findViewById<SwitchCompat>(R.id.scNotification)?.let {
            // With no saved user or value the switch starts on. Setting it before the listener is
            // attached below keeps this initial state from opening the confirmation dialog.
            it.isChecked = mViewModel.appSharedPref.userModel?.isNotificationReceived ?: true
        }
        findViewById<SwitchCompat>(R.id.scNotification)?.setOnCheckedChangeListener(mOnCheckedChangedListener)

        findViewById<TextView>(R.id.tvLanguages)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                LanguageActivity.startActivity(this@GeneralActivity)
            }
        })
        findViewById<TextView>(R.id.tvBlockedUsers)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(this@GeneralActivity, BlockedUserActivity::class.java))
            }
        })
        findViewById<TextView>(R.id.tvDeletedAllHistory)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val dialog = ConfirmDialog(this@GeneralActivity)
                dialog.show()
                dialog.setMessage(R.string.msg_delete_history_call)
                dialog.setPositiveButton(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        dialog.dismiss()

                        // The progress bar shown here is hidden by the delete observer for every
                        // response, success or failure.
                        showProgressBar()
                        mViewModel.deleteAllVideoChatHistory()
                    }
                }, R.string.lb_yes)
                dialog.setNegativeButton(View.OnClickListener { dialog.dismiss() }, R.string.lb_no)
            }
        })
        findViewById<TextView>(R.id.tvLogout)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val dialog = ConfirmDialog(this@GeneralActivity)
                dialog.show()
                dialog.setMessage(R.string.msg_log_out)
                // Logging out runs only after Yes; No just closes the dialog.
                dialog.setPositiveButton(View.OnClickListener {
                    dialog.dismiss()
                    logOut()
                }, R.string.lb_yes)
                dialog.setNegativeButton(View.OnClickListener { dialog.dismiss() }, R.string.lb_no)
            }
        })

        findViewById<TextView>(R.id.tvAboutPulse)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Each web row passes its page address, a localized title and a fixed English
                // label to WebViewActivity.
                WebViewActivity.startActivity(this@GeneralActivity, URL_ABOUT, getString(R.string.lb_about_pulse), "About")
            }
        })

        findViewById<TextView>(R.id.tvFAQs)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                WebViewActivity.startActivity(this@GeneralActivity, URL_FAQ, getString(R.string.lb_faqs), "FAQs")
            }
        })

        findViewById<TextView>(R.id.tvTermsAndConditions).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                WebViewActivity.startActivity(this@GeneralActivity, URL_TERMS_AND_CONDITIONS, getString(R.string.lb_terms_and_conditions), "Terms and conditions")
            }
        })
        findViewById<TextView>(R.id.tvReviewApp)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                goToMarketForReviewing()
            }
        })

        val appInfo = AppInfo.getInstance(this)
        // Example: versionName 2.1.0 and versionCode 57 give 2.1.0-57, followed by the release
        // time formatted as month/day/year.
        findViewById<TextView>(R.id.tvAppVersion)?.text = getString(R.string.lb_app_version, appInfo.versionName + "-" + appInfo.versionCode, appInfo.getReleaseTime("MM/dd/yyyy"))
    }

    override fun getScreenName(): String {
        return "General setting"
    }
}
