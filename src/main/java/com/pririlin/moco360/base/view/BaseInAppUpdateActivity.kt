/*
 * Runs an immediate in-app update check through the Play Core AppUpdateManager and reports each
 * outcome to the subclass through onInAppUpdateResult. handleInAppUpdate fetches AppUpdateInfo
 * asynchronously. It starts the immediate flow when an update triggered earlier is still in
 * progress, or when an update is available, the immediate type is allowed and
 * onNextCheckingTimeInMillis is already past. Any other availability, a failed launch or a failed
 * lookup reports RESULT_FIRST_USER with null data. A launched flow returns through
 * onActivityResult under REQUEST_CODE and is forwarded with its real result code.
 */
package com.pririlin.moco360.base.view

import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import android.util.Log
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.tasks.OnFailureListener
import com.google.android.play.core.tasks.OnSuccessListener
import com.pririlin.moco360.base.viewmodel.BaseViewModel

/**
 * Base activity for handle In-app update action.
 */
abstract class BaseInAppUpdateActivity<VM : BaseViewModel>(
    vmClass: Class<VM>
) : BaseViewModelActivity<VM>(vmClass) {

    /**
     * Created on first use, once the activity exists, because the factory takes this activity as
     * its context.
     */
    private val mAppUpdateManager by lazy {
        AppUpdateManagerFactory.create(this)
    }

    companion object {
        /**
         * Marks the update flow's result in onActivityResult; other request codes go only to
         * super.
         */
        private const val REQUEST_CODE = 6000
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_CODE -> {
                Log.d("BaseInAppUpdateActivity", "Update flow failed! Result code: $resultCode")
                onInAppUpdateResult(resultCode, data)
            }
        }
    }

    fun handleInAppUpdate() {
        Log.d("BaseInAppUpdateActivity", "handleInAppUpdate -> start")
        val appUpdateInfoTask = mAppUpdateManager.appUpdateInfo
        appUpdateInfoTask.addOnSuccessListener(object : OnSuccessListener<AppUpdateInfo> {
            override fun onSuccess(info: AppUpdateInfo) {
                info.let {
                    val availability = it.updateAvailability()
                    Log.d("BaseInAppUpdateActivity", "handleInAppUpdate -> addOnSuccessListener -> availability: $availability, versionCode: ${it.availableVersionCode()}")
                    val hasStart = when (availability) {
                        UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS -> {
                            Log.d("BaseInAppUpdateActivity", "handleInAppUpdate -> addOnSuccessListener -> DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS")
                            startUpdateFlowForResult(it)
                        }
                        UpdateAvailability.UPDATE_AVAILABLE -> {
                            // The time test is strict. With a next check time of 1000 and a
                            // current time of 2000 the flow starts; with a next check time equal
                            // to now it does not.
                            if (it.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE) && onNextCheckingTimeInMillis() < System.currentTimeMillis()) {
                                Log.d("BaseInAppUpdateActivity", "handleInAppUpdate -> addOnSuccessListener -> UPDATE_AVAILABLE")
                                startUpdateFlowForResult(it)
                            } else {
                                false
                            }
                        }
                        else -> false
                    }
                    Log.d("BaseInAppUpdateActivity", "handleInAppUpdate -> addOnSuccessListener -> hasStart: $hasStart")
                    if (!hasStart) {
                        // Reports back even when no update screen appears, so the subclass is not
                        // left waiting for a result.
                        onInAppUpdateResult(Activity.RESULT_FIRST_USER, null)
                    }
                }
            }
        })
        appUpdateInfoTask.addOnFailureListener(object : OnFailureListener {
            override fun onFailure(error: Exception) {
                Log.d("BaseInAppUpdateActivity", "handleInAppUpdate -> addOnFailureListener -> error: $error")
                onInAppUpdateResult(Activity.RESULT_FIRST_USER, null)
            }
        })
    }

    private fun startUpdateFlowForResult(aui: AppUpdateInfo): Boolean {
        // Starts as true; the manager's return value replaces it, and only a SendIntentException
        // forces it to false.
        var isSuccess = true
        try {
            isSuccess = mAppUpdateManager.startUpdateFlowForResult(aui, AppUpdateType.IMMEDIATE, this, REQUEST_CODE)
        } catch (e: IntentSender.SendIntentException) {
            e.printStackTrace()
            isSuccess = false
        }
        return isSuccess
    }

    abstract fun onInAppUpdateEnable(): Boolean

    /**
     * Epoch milliseconds compared against System.currentTimeMillis(). Only a value in the past
     * lets an available update be prompted.
     */
    abstract fun onNextCheckingTimeInMillis(): Long

    abstract fun onInAppUpdateResult(resultCode: Int, data: Intent?)
}
