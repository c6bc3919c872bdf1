/*
 * Base activity for direct video chats. On create it sets full-screen layout flags, observes the
 * user-info result, marks the shared preference as in a video chat and adds the subclass's main
 * fragment; on destroy it clears that mark. Camera and audio permissions are checked on every
 * resume, and granting them notifies the RTC client. After a verified purchase, user info is
 * fetched again, and the observer stores the result.
 */
package com.pririlin.moco360.main.discover.view

import android.Manifest
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatDialog

import com.android.billingclient.api.Purchase
import com.pririlin.moco360.R
import com.pririlin.moco360.base.view.VideoChatBaseActivity
import com.pririlin.moco360.extention.isPremiumDialogShowing
import com.pririlin.moco360.main.discover.viewmodel.DirectVideoChatViewModel

abstract class DirectVideoChatActivity<T : DirectVideoChatFragment> :
    VideoChatBaseActivity<DirectVideoChatViewModel>(DirectVideoChatViewModel::class.java) {
    abstract fun onCameraNotAvailable()

    abstract fun onOpenCameraError(errorCode: Int,exception: Exception?)

    private var mDialog: AppCompatDialog? = null

    abstract fun getMainFragment(): T

    private lateinit var mFragment: T

    override fun requirePermissions(): Array<String> {
        return arrayOf(
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.MODIFY_AUDIO_SETTINGS
        )
    }

    override fun onPermissionsGranted() {
        mViewModel?.rtcClient?.notifyGotCameraPermissions()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        initViewModel()
        markAsInVideoChat(true)
        initView()
    }

    override fun onResume() {
        super.onResume()
        checkPermissions()
    }

    override fun onDestroy() {
        markAsInVideoChat(false)
        super.onDestroy()
    }

    override fun onVerifyProductSuccessfullyReceiver(
        purchase: Purchase?, skuType: String?
    ) {
        super.onVerifyProductSuccessfullyReceiver(purchase, skuType)
        getUserModel()
    }

    private fun initViewModel() {
        // Stores the returned user in shared preferences with the flag true; a null result or
        // missing data only dismisses the progress bar.
        mViewModel?.getMyUserModelObserver?.observe(this, {
            dismissProgressBar()
            it?.model?.also { data ->
                data.data?.also { model ->
                    mViewModel?.appSharedPref?.setUserModel(model, true)
                }
            }
        })
    }

    private fun initView() {
        // The fragment is created once, or taken back after recreation, and kept in mFragment.
        mFragment = getMainFragment()
        if (mFragment.isAdded) return
        replaceFragment(
            R.id.flMainContainer,
            mFragment,
            false,
            false,
            false,
            false
        )
    }

    protected fun isBuyingProduct(): Boolean {
        // True while a purchase runs or the stored dialog shows a premium dialog; && binds tighter
        // than ||, so the dialog check only applies when it is not null.
        return mIsBuyingProduct || mDialog != null && mDialog!!.isPremiumDialogShowing()
    }

    private fun markAsInVideoChat(inVideoChat: Boolean) {
        mViewModel?.appSharedPref?.isInVideoChat = inVideoChat
    }

    private fun getUserModel() {
        // Skips the request once the activity is finishing, so no fetch starts while it is
        // closing.
        if (isFinishing) {
            return
        }
        mViewModel?.getMyUserInfo()
    }
}
