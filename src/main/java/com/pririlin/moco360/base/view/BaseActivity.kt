/*
 * Gives every subclass shared screen behavior: fragment navigation, a runtime-permission gate,
 * camera and gallery photo capture with background compression, a counted progress dialog, toolbar
 * updates, location-settings prompts, and handling for errors, logout and connectivity. Subclasses
 * plug in by overriding hooks such as requirePermissions, onPermissionsGranted, the photo finish
 * and cancel callbacks, onReceivedNotification and onCreateOutOfCoinDialog. Several flows start
 * another activity with a numeric request code and continue in onActivityResult, which sends each
 * code back to the matching hook or listener. onResume registers the video-chat and connectivity
 * receivers and onPause removes them, so they act only while the screen is in front.
 */
package com.pririlin.moco360.base.view

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.IntentSender
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Handler
import android.provider.MediaStore
import android.provider.Settings
import android.transition.Slide
import android.transition.Transition
import android.transition.TransitionInflater
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.TextView

import androidx.annotation.TransitionRes
import androidx.appcompat.app.AppCompatDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentManager

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResult
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.material.snackbar.Snackbar
import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.Error
import com.pririlin.moco360.base.model.FileUtils
import com.pririlin.moco360.base.model.ImageCompressAsyncTask
import com.pririlin.moco360.base.model.ImageUtils
import com.pririlin.moco360.base.model.InternetUtils
import com.pririlin.moco360.base.model.Logger
import com.pririlin.moco360.base.model.MessageUtils
import com.pririlin.moco360.base.model.StringUtils
import com.pririlin.moco360.base.model.UserModel
import com.pririlin.moco360.login.view.LoginActivity
import com.pririlin.moco360.main.discover.view.IncomingVideoChatActivity
import com.pririlin.moco360.main.view.MainActivity
import com.pririlin.moco360.profile.view.ProfileActivity
import com.pririlin.moco360.store.view.InAppProductActivity
import com.pririlin.moco360.store.view.OutOfCoinDialog
import com.pririlin.moco360.welcome.view.WelcomeActivity

import java.io.File
import java.io.IOException

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

/**
 * The base activity, all other activities should be extended from this activity
 * */
abstract class BaseActivity : AnalyticsActivity() {

    companion object {
        val TAG: String = this::class.java.simpleName

        /**
         * Default delay in milliseconds before goToLoginScreen, goToMainScreen and
         * goToWelcomeScreen open their target, so 1500 waits one and a half seconds before
         * starting it.
         */
        const val OPEN_SCREEN_DELAY_TIME: Long = 1500
    }

    /**
     * These tags go with each compression job, and its callback compares them to choose
     * onTakePhotoFinish or onChoosePhotoFromGalleryFinish. A subclass that overrides them must
     * keep the two values different: if they are equal, the taken-photo branch is checked first
     * and always wins.
     */
    protected open var mSavedPhotoAfterTakenAction = "ACTION_SAVED_PHOTO"
    protected open var mSavedPhotoAfterChooseFromGalleryAction = "ACTION_SAVED_PHOTO_CHOOSE_FROM_GALLERY"

    /**
     * Set by requestTurnOnLocation and read when the settings check or its resolution screen
     * answers; null means the caller passed no listener.
     */
    private var mOnTurnOnLocationResultListener : OnTurnOnLocationResultListener? = null
    private var mAlertDialog: AlertDialog? = null
    /**
     * mLock guards mCount, the number of showProgressBar calls not yet matched by
     * dismissProgressBar; the shared dialog stays up while the count is above zero.
     */
    private val mLock = Object()
    private var mCount: Int = 0

    private var mPermissionsDialog: PermissionsDialog? = null
    /**
     * Becomes true only after the user taps the grant button in the permissions dialog. Until then
     * somePermissionPermanentlyDenied reports false, because the rationale check is also false
     * before any request has been made.
     */
    private var mPermissionsRequested = false

    /**
     * File Uri of the empty photo file handed to the camera app, kept so that the result for
     * request code 1020 can pass its filesystem path to compression.
     */
    private var mImageUriFromCamera: Uri? = null

    /**
     * Tracks the suspended-account dialog so showSuspendedDialog keeps at most one on screen at a
     * time.
     */
    private var mSuspendedDialog: AppCompatDialog? = null

    /**
     * Last snackbar shown for lost connectivity, reused by onConnectivityChange to switch it to
     * the back-online state.
     */
    private var mConnectivityChangeSnackbar: Snackbar? = null

    /**
     * Permissions the subclass needs before onPermissionsGranted runs; the default empty array
     * makes isPermissionsGranted return true at once.
     */
    protected open fun requirePermissions(): Array<String> {
        return arrayOf()
    }

    protected open fun onPermissionsGranted() {

    }

    /**
     * Receivers are registered on every resume and removed on every pause, so each registration
     * pairs with exactly one unregister call.
     */
    override fun onResume() {
        super.onResume()
        Moco360Application.app.onActivityResume(this)
        registerIncomingVideoChatReceiver()
        registerReceivedConnectionChangeReceiver()
    }

    /**
     * The unregister helpers wrap unregisterReceiver in try blocks, so a pause with no matching
     * registration does not throw.
     */
    override fun onPause() {
        super.onPause()
        Moco360Application.app.onActivityPause(this)
        unregisterIncomingVideoChatReceiver()
        unregisterReceivedConnectionChangeReceiver()
    }

    override fun onStop() {
        // This runs before super.onStop. When the activity is finishing, dismissProgressBar
        // returns at once, so the dialog is dismissed directly.
        dismissProgressBar()
        if (isFinishing) {
            mAlertDialog?.dismiss()
        }
        super.onStop()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 16061 comes back from the app-details settings screen opened by
        // checkPermissions. It always triggers a new permission check whatever the result code,
        // since the user may have changed permissions there.
        if (requestCode == 16061) {
            checkPermissions()
        } else if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // 1020 is the camera request from handleOpenCamera; the camera app wrote into the
                // file behind mImageUriFromCamera, so that file's path is compressed.
                1020 -> {
                    startImageCompressService(mImageUriFromCamera?.path, mSavedPhotoAfterTakenAction)
                }
                1022 -> {
                    // 1022 is the gallery request from openGallery; the picked item's content Uri
                    // is passed on as a string.
                    startImageCompressService(data?.data?.toString(), mSavedPhotoAfterChooseFromGalleryAction)
                }
                // 1023 is the location-settings resolution started by requestTurnOnLocation;
                // RESULT_OK means the user turned location on.
                1023 -> {
                    mOnTurnOnLocationResultListener?.onTurnOnLocationResult(true)
                }
            }
        } else {
            when (requestCode) {
                1020 -> {
                    onTakePhotoCancel()
                }
                1022 -> {
                    onChoosePhotoFromGalleryCancel()
                }
                // With no listener the prompt is shown again, so a screen that passed none keeps
                // asking until the user turns location on; with a listener the refusal is reported
                // as false.
                1023 -> {
                    Logger.d("The user cancel to turn on GPS")
                    if (mOnTurnOnLocationResultListener == null) {
                        requestTurnOnLocation()
                    } else {
                        mOnTurnOnLocationResultListener?.onTurnOnLocationResult(false)
                    }
                }
            }
        }
    }

    protected open fun onTakePhotoCancel() {

    }

    protected open fun onChoosePhotoFromGalleryCancel() {

    }

    protected open fun onTakePhotoFinish(isSuccess: Boolean, error: String?, imagePath: String?) {

    }

    protected open fun onChoosePhotoFromGalleryFinish(isSuccess: Boolean, error: String?, imagePath: String?) {

    }

    /**
     * An exitRes of 0 means no exit resource, so a default Slide is used as the shared-element
     * exit transition; below Lollipop nothing happens.
     */
    protected fun setupTransition(@TransitionRes enterRes : Int, @TransitionRes exitRes : Int = 0) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setupTransition(TransitionInflater.from(this).inflateTransition(enterRes),
                if (exitRes == 0) Slide() else TransitionInflater.from(this).inflateTransition(exitRes))
        }
    }

    /**
     * Window.requestFeature works only before content is added, so this must be called before
     * setContentView. Any failure is swallowed by the empty catch, and the theme set just before
     * it stays applied.
     */
    protected fun setupTransition(enter: Transition, exit: Transition) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                setTheme(R.style.ActivityTransitionTheme)
                window?.run {
                    requestFeature(Window.FEATURE_CONTENT_TRANSITIONS)
                    sharedElementEnterTransition = enter
                    sharedElementExitTransition = exit
                }
            } catch (exception: Exception) {
            }
        }
    }

    protected open fun onLogoClick(v: View) {

    }

    protected open fun onProfileClick(v: View) {
        ProfileActivity.startActivity(this)
    }

    protected open fun onBackClick(v: View) {
        finish()
    }

    /**
     * Does nothing when already on InAppProductActivity, so tapping the coin icon there does not
     * stack another copy of the store screen.
     */
    open fun onCoinsClick(v: View) {
        if(this !is InAppProductActivity)
            InAppProductActivity.startActivity(this)
    }

    /**
     * Hook used by onResponseError when the error reports too few coins; the default returns null,
     * so nothing is shown.
     */
    open fun onCreateOutOfCoinDialog() : OutOfCoinDialog? {
        return null
    }

    /**
     * Returns the name of the top back-stack entry, which replaceFragment and addFragment set to
     * the fragment's class name. For example, three entries give index 2, and an empty stack gives
     * -1 and returns null.
     */
    protected fun getTopFragmentTagFromBackStack() : String? {
        val manager = supportFragmentManager
        val backStackCount = manager.backStackEntryCount - 1
        if(backStackCount < 0)
            return null
        return manager.getBackStackEntryAt(backStackCount).name
    }

    protected fun replaceFragment(
        container: Int,
        fragment: BaseFragment,
        isAddedToBackStack: Boolean = true,
        isUsedAnimation: Boolean = true,
        isAllowStateLoss: Boolean = false,
        isCheckingExisting : Boolean = true
    ) {
        // Returns without doing anything when the container id is not in the current layout.
        if(findViewById<View>(container) == null)
            return

        val fragmentTag = getTopFragmentTagFromBackStack()
        val name = fragment::class.java.name

        // With isCheckingExisting, a fragment whose class is already on top is not pushed again,
        // so a repeated tap does not create a duplicate.
        if(isCheckingExisting && fragmentTag != null && fragmentTag == name)
            return

        // The inclusive pop removes any earlier entry of this class and everything above it, so
        // each class appears at most once. For example, stack A, B, C plus a new B leaves A, then
        // A, B after the commit.
        if (isAddedToBackStack)
            supportFragmentManager.popBackStack(
                name,
                FragmentManager.POP_BACK_STACK_INCLUSIVE
            )
        val transaction = supportFragmentManager.beginTransaction()
        if (isUsedAnimation)
            transaction.setCustomAnimations(
                R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right
            )
        if (isAddedToBackStack)
            transaction.addToBackStack(name)
        transaction.replace(container, fragment)
        // commit throws once the activity state is saved; isAllowStateLoss lets callers commit
        // then, at the cost of losing the change if the activity is restored.
        if (isAllowStateLoss)
            transaction.commitAllowingStateLoss()
        else {
            transaction.commit()
        }
    }

    /**
     * Uses the same checks and back-stack rules as replaceFragment, but add leaves the fragment
     * already in the container in place and puts the new one over it.
     */
    protected fun addFragment(
        container: Int,
        fragment: BaseFragment,
        isAddedToBackStack: Boolean = true,
        isUsedAnimation: Boolean = true,
        isAllowStateLoss: Boolean = false,
        isCheckingExisting : Boolean = true
    ) {
        if(findViewById<View>(container) == null)
            return

        val fragmentTag = getTopFragmentTagFromBackStack()
        val name = fragment::class.java.name

        if(isCheckingExisting && fragmentTag != null && fragmentTag == name)
            return

        if (isAddedToBackStack)
            supportFragmentManager.popBackStack(
                name,
                FragmentManager.POP_BACK_STACK_INCLUSIVE
            )
        val transaction = supportFragmentManager.beginTransaction()
        if (isUsedAnimation)
            transaction.setCustomAnimations(
                R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right
            )
        if (isAddedToBackStack)
            transaction.addToBackStack(name)
        transaction.add(container, fragment)
        if (isAllowStateLoss)
            transaction.commitAllowingStateLoss()
        else {
            transaction.commit()
        }
    }

    /**
     * Removes the fragment without touching the back stack and allows state loss, so it can run
     * after state is saved; exceptions are only printed.
     */
    protected fun removeFragment(fragment: BaseFragment) {
        try {
            supportFragmentManager.beginTransaction()
                .remove(fragment)
                .commitAllowingStateLoss()
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    /**
     * An empty requirePermissions result counts as granted without asking EasyPermissions.
     */
    protected fun isPermissionsGranted(): Boolean {
        return requirePermissions().isEmpty() || EasyPermissions.hasPermissions(this, *requirePermissions())
    }

    /**
     * This returns true as soon as one permission, once requested here, is still denied and would
     * show no rationale. Granted permissions never count, so this selects the "go to settings"
     * button text.
     */
    private fun somePermissionPermanentlyDenied(perm: List<String>): Boolean {
        for (deniedPermission in perm) {
            if (mPermissionsRequested && !isPermissionGranted(deniedPermission)
                && !ActivityCompat.shouldShowRequestPermissionRationale(this, deniedPermission)) {
                return true
            }
        }
        return false
    }

    /**
     * Runs onPermissionsGranted when every required permission is held; otherwise it shows one
     * PermissionsDialog listing the missing groups. The annotation with code 1000 lets
     * EasyPermissions call this again once that request is fully granted. onActivityResult and
     * onRequestPermissionsResult also call it, so it can run many times.
     */
    @AfterPermissionGranted(1000)
    protected open fun checkPermissions() {
        // Any open dialog is dismissed first, so repeated calls never leave two on screen.
        if(mPermissionsDialog != null && mPermissionsDialog!!.isShowing) {
            mPermissionsDialog?.dismiss()
            mPermissionsDialog = null
        }
        if (isPermissionsGranted()) {
            onPermissionsGranted()
        } else {
            // This is decided once, before the dialog is built, and the click handler uses the
            // captured value even if permissions change while the dialog is open.
            val somePermissionDenied = somePermissionPermanentlyDenied(requirePermissions().asList())
            val buttonText : String = if(somePermissionDenied) getString(
                R.string.lb_go_to_settings) else getString(R.string.permission_grant_permission)
            val builder = PermissionsDialog.PermissionsDialogBuilder(this, View.OnClickListener {
                if (somePermissionDenied) {
                    try {
                        // 16061 is the request code that onActivityResult treats as a return from
                        // settings and answers with a new check.
                        startActivityForResult(
                            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                .setData(Uri.fromParts("package", packageName, null)),
                            16061
                        )
                    } catch (exception : Exception) {

                    }
                } else {
                    // Marks that a system request has been made, so later checks can tell a
                    // permanent denial apart from a first request.
                    mPermissionsRequested = true
                    EasyPermissions.requestPermissions(this,
                        getString(R.string.msg_ask_permission),
                        1000,
                        *requirePermissions()
                    )
                }
            })
            // Each group adds one section to the dialog when any of its listed permissions is
            // missing. For example, with CAMERA and RECORD_AUDIO required and only CAMERA granted,
            // only the microphone section is added. Permissions outside these four groups add no
            // section, but they still keep the dialog showing.
            if(requirePermissions().contains(Manifest.permission.CAMERA)
                && !isPermissionGranted(Manifest.permission.CAMERA)) {
                builder.requestCameraPermission()
            }
            if( (requirePermissions().contains(Manifest.permission.RECORD_AUDIO)
                        && !isPermissionGranted(Manifest.permission.RECORD_AUDIO))
                || (requirePermissions().contains(Manifest.permission.MODIFY_AUDIO_SETTINGS)
                        && !isPermissionGranted(Manifest.permission.MODIFY_AUDIO_SETTINGS)) ) {
                builder.requestMicroPermission()
            }
            if( (requirePermissions().contains(Manifest.permission.ACCESS_FINE_LOCATION)
                        && !isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION))
                || (requirePermissions().contains(Manifest.permission.ACCESS_COARSE_LOCATION)
                        && !isPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION)) ) {
                builder.requestLocationPermission()
            }
            if( (requirePermissions().contains(Manifest.permission.READ_EXTERNAL_STORAGE)
                        && !isPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE))
                || (requirePermissions().contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        && !isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
                builder.requestStoragePermission()
            }
            builder.setButtonText(buttonText)
            mPermissionsDialog = builder.build()
            mPermissionsDialog?.show()
        }
    }

    /**
     * Called for every request code, including 1001 and 1002 from openCamera and
     * chooseFromGallery, so the general permission check also runs again after those requests.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        checkPermissions()
    }

    private fun isPermissionGranted(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * isFromLogout reaches LoginActivity as the INTENT_IS_FROM_LOGOUT extra; logOut passes true
     * with no delay.
     */
    protected fun goToLoginScreen(millsDelay : Long = OPEN_SCREEN_DELAY_TIME, useFlag : Boolean = true, isFromLogout: Boolean = false) {
        Logger.d("Go to login screen")
        val intent = Intent(this, LoginActivity::class.java)
        intent.putExtra("INTENT_IS_FROM_LOGOUT", isFromLogout)
        goToNextScreenWithIntent(intent, millsDelay, useFlag)
    }

    protected fun goToMainScreen(millsDelay: Long = OPEN_SCREEN_DELAY_TIME, useFlag : Boolean = true) {
        Logger.d("Go to main screen")
        goToNextScreenWithIntent(
            Intent(this, MainActivity::class.java),
            millsDelay,
            useFlag
        )
    }

    protected fun goToWelcomeScreen(millsDelay: Long = OPEN_SCREEN_DELAY_TIME, useFlag : Boolean = true) {
        Logger.d("Go to welcome screen")
        goToNextScreenWithIntent(
            Intent(this, WelcomeActivity::class.java),
            millsDelay,
            useFlag
        )
    }

    /**
     * The Handler uses the calling thread's Looper, so this must run on a thread that has one,
     * normally the main thread. After the delay it starts the target and finishes this activity.
     * With useFlag the new activity replaces the whole task, so Back does not return to earlier
     * screens.
     */
    private fun goToNextScreenWithIntent(intent : Intent, millsDelay: Long, useFlag : Boolean = true) {
        Handler().postDelayed({
            if(useFlag)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            finish()
        }, millsDelay)
    }

    /**
     * Needs both camera and storage-write permission. If either is missing it asks with code 1001,
     * and the annotation lets EasyPermissions call this again once both are granted.
     */
    @AfterPermissionGranted(1001)
    protected fun openCamera() {
        val permissionList = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (EasyPermissions.hasPermissions(this, * permissionList)) {
            handleOpenCamera()
        } else {
            EasyPermissions.requestPermissions(this,
                getString(R.string.msg_ask_permission),
                1001,
                * permissionList)
        }
    }

    private fun handleOpenCamera() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val folder = FileUtils.getTempFolder(this)
        // The name embeds the current time in milliseconds, so captures taken in different
        // milliseconds get different files.
        val filename = java.lang.String.format("M360_%1\$d.jpg", System.currentTimeMillis())
        val file = File(folder, filename)
        // An empty file is created first; if that fails, the subclass gets onTakePhotoFinish with
        // a storage error and the camera is not opened.
        if (!file.exists()) {
            try {
                file.createNewFile()
            } catch (exception: IOException) {
                exception.printStackTrace()
                onTakePhotoFinish(false, getString(R.string.msg_cannot_access_external_store), null)
                return
            }

        }
        try {
            // The camera app receives a content Uri from FileProvider, while mImageUriFromCamera
            // keeps the plain file Uri whose path the compression step reads later.
            intent.putExtra(
                MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(this, "global.weventure.product.pulse.provider", file)
            )
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            mImageUriFromCamera = Uri.fromFile(file)
            startActivityForResult(intent, 1020)
        } catch (exception: Exception) {
            // If the Uri cannot be built or no app handles the capture intent, the failure is
            // reported both to onTakePhotoFinish and as a snackbar in the clRoot layout.
            exception.printStackTrace()
            onTakePhotoFinish(false, getString(R.string.msg_cannot_open_camera), null)
            MessageUtils.showSnackbar(findViewById<CoordinatorLayout>(R.id.clRoot), R.string.msg_cannot_open_camera, 0)
        }
    }

    /**
     * Only storage-write permission is required here; a missing grant is requested with code 1002,
     * and the annotation runs this again once it is given.
     */
    @AfterPermissionGranted(1002)
    protected fun chooseFromGallery() {
        if (EasyPermissions.hasPermissions(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            openGallery()
        } else {
            EasyPermissions.requestPermissions(
                this, getString(R.string.msg_ask_permission),
                1002, Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        }
    }

    /**
     * Asks for any image through a chooser; the result arrives in onActivityResult under 1022.
     */
    private fun openGallery() {
        val intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_GET_CONTENT
        startActivityForResult(Intent.createChooser(intent, "Photo"), 1022)
    }

    /**
     * Compression runs in an ImageCompressAsyncTask on the shared thread pool, so several jobs may
     * run at once. The listener compares the action tag to route the result. Success means a
     * compressed file came back, and the error argument is always null on this path. A null path,
     * such as a missing camera Uri, is passed through unchanged.
     */
    private fun startImageCompressService(path: String?, action: String) {
        val onImageCompressFinished =
            object: ImageCompressAsyncTask.OnImageCompressListener {
                override fun onImageCompressFinished(newFile: File?) {
                    if (mSavedPhotoAfterTakenAction == action) {
                        onTakePhotoFinish(newFile != null, null, newFile?.absolutePath)
                    } else if (mSavedPhotoAfterChooseFromGalleryAction == action) {
                        onChoosePhotoFromGalleryFinish(newFile != null, null, newFile?.absolutePath)
                    }
                }

            }
        val task = ImageCompressAsyncTask(application, path, onImageCompressFinished)
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    /**
     * Binds the four toolbar icons to the overridable click hooks; like the other toolbar helpers,
     * it does nothing when the layout has no tbTopBar view.
     */
    protected fun initToolbarView() {
        findViewById<ToolbarView>(R.id.tbTopBar)?.run {
            ivProfile.setOnClickListener {
                onProfileClick(it)
            }
            ivBack.setOnClickListener {
                onBackClick(it)
            }
            ivLogo.setOnClickListener {
                onLogoClick(it)
            }
            ivCoins.setOnClickListener {
                onCoinsClick(it)
            }
        }
    }

    protected fun setToolbarTitle(title: String) {
        findViewById<ToolbarView>(R.id.tbTopBar)?.tvTitle?.text = title
    }

    /**
     * Colours the toolbar and, by default on Lollipop and above, the status bar with the same
     * colour; the logo is set to GONE unless shouldShowLogo is true.
     */
    protected fun updateToolbarView(color: Int, isPremium:Boolean, shouldUpdateStatusBar: Boolean = true, shouldShowLogo: Boolean = false, userLevelProgress: Int = View.INVISIBLE) {
        findViewById<ToolbarView>(R.id.tbTopBar)?.run {
            setBackgroundColor(color)
            ivLogo.visibility = if (shouldShowLogo) View.VISIBLE else View.GONE
            setUserLevelProgressVisibility(userLevelProgress)
            setPremium(isPremium)
        }
        if (shouldUpdateStatusBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setStatusBarColor(color)
        }
    }

    protected fun setToolbarViewVisibility(visibility: Int) {
        findViewById<ToolbarView>(R.id.tbTopBar)?.visibility = visibility
    }

    /**
     * A null user shows the default coin icon and a balance of 0.
     */
    protected fun updateCoin(userModel: UserModel?) {
        findViewById<ToolbarView>(R.id.tbTopBar)?.run {
            ivCoins.setImageDrawable(ContextCompat.getDrawable(context, userModel?.balanceIcon ?: R.drawable.ic_top_bar_coins))
            tvCoinsNumber.text = userModel?.balanceAsString ?: "0"
        }
    }

    /**
     * A null user leaves the toolbar's premium state unchanged.
     */
    protected fun updatePremium(userModel: UserModel?) {
        if(userModel != null){
            updatePremium(userModel.isPremium)
        }
    }

    protected fun updatePremium(isPremium: Boolean) {
        findViewById<ToolbarView>(R.id.tbTopBar)?.run {
            setPremium(isPremium)
        }
    }

    protected fun updateAvatar(avatarUrl: String, userExtension: UserModel.Extension) {
        val toolbarView = findViewById<ToolbarView>(R.id.tbTopBar)
        ImageUtils.loadCircleImage(toolbarView?.ivProfile, avatarUrl)
        ImageUtils.loadImage(toolbarView?.ivProfileLevel, userExtension.image, imageHolder = 0, showLoading = false)
        toolbarView?.setUserLevel(userExtension.level)
        toolbarView?.setUserLevelProgress(userExtension.progress)
    }

    /**
     * The dialog is not cancelable, so Back cannot close it; only dismissProgressBar takes it
     * down.
     */
    private fun createAlertDialog(): AlertDialog {
        return AlertDialog.Builder(this).apply {
            setCancelable(false)
            setView(LayoutInflater.from(this@BaseActivity).inflate(R.layout.dialog_progress, null, false))
        }.create()
    }

    /**
     * Calls are counted: the first one shows the shared dialog and later ones only raise the
     * count. For example, two calls give a count of 2 with one dialog; the first
     * dismissProgressBar leaves it up and the second closes it. The work is posted to the UI
     * thread, so this may be called from any thread.
     */
    fun showProgressBar() {
        try {
            if (isFinishing) {
                return
            }
            runOnUiThread {
                synchronized(mLock) {
                    if (mCount > 0) {
                        mCount++
                        return@runOnUiThread
                    } else if (mAlertDialog == null) {
                        mAlertDialog = createAlertDialog()
                    }
                    mAlertDialog?.show()
                    mCount++
                    mAlertDialog?.window?.setBackgroundDrawable(ColorDrawable(0))
                }
            }
        } catch (ignored: Exception) {
        }

    }

    /**
     * The count never drops below zero, so extra dismiss calls have no effect, and the dialog
     * closes only when the count reaches zero.
     */
    fun dismissProgressBar() {
        try {
            if (isFinishing) {
                return
            }
            runOnUiThread {
                synchronized(mLock) {
                    if (mCount > 0) {
                        mCount--
                    }
                    if (mCount == 0 && mAlertDialog != null && mAlertDialog!!.isShowing) {
                        mAlertDialog?.dismiss()
                    }
                }
            }
        } catch (ignored: Exception) {
        }

    }

    /**
     * Stores the listener, replacing any earlier one, then asks Play services whether the current
     * location settings meet a high-accuracy request with a 30-second interval and a 5-second
     * fastest interval. The answer arrives later in the callback, which disconnects the client
     * before acting.
     */
    protected fun requestTurnOnLocation(listener: OnTurnOnLocationResultListener? = null) {
        mOnTurnOnLocationResultListener = listener
        val googleApiClient = GoogleApiClient.Builder(this)
            .addApi(LocationServices.API)
            .build()
        googleApiClient.connect()
        val locationRequest = LocationRequest.create()
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        locationRequest.interval = (30 * 1000).toLong()
        locationRequest.fastestInterval = (5 * 1000).toLong()
        val builder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest)
        builder.setAlwaysShow(true)
        val result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build())
        result.setResultCallback(object: ResultCallback<LocationSettingsResult> {
            override fun onResult(locationSettingsResult: LocationSettingsResult) {
                val status = locationSettingsResult.status
                googleApiClient.disconnect()
                // SUCCESS reports true at once. RESOLUTION_REQUIRED opens the system prompt, whose
                // answer returns to onActivityResult as 1023. SETTINGS_CHANGE_UNAVAILABLE is only
                // logged, and the listener is not called in that case.
                when (status.statusCode) {
                    LocationSettingsStatusCodes.SUCCESS -> {
                        Logger.d("GPS already turned on")
                        mOnTurnOnLocationResultListener?.onTurnOnLocationResult(true)
                    }
                    LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> try {
                        Logger.d("GPS provider status is RESOLUTION_REQUIRED")
                        status.startResolutionForResult(this@BaseActivity, 1023)
                    } catch (e: IntentSender.SendIntentException) {
                        // Ignore the error.
                    }

                    LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> Logger.d("GPS provider status is SETTINGS_CHANGE_UNAVAILABLE")
                }

            }
        })
    }

    protected interface OnTurnOnLocationResultListener {
        fun onTurnOnLocationResult(isSuccess: Boolean)
    }

    protected fun setStatusBarColor(color: Int) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window?.statusBarColor = color
        }
    }

    /**
     * Sets the decor view flags and makes the status bar transparent; the colour change applies
     * only on Lollipop and above.
     */
    protected fun setSystemUiVisibility(visibility: Int) {
        window?.decorView?.systemUiVisibility = visibility
        setStatusBarColor(Color.TRANSPARENT)
    }

    /**
     * Hook for broadcasts delivered while registerReceivedNotificationReceiver is active; type is
     * -1 when the intent carries none.
     */
    protected open fun onReceivedNotification(type: Int, intent: Intent?) {

    }

    protected fun showPurchaseErrorDialog(responseCode: Int) {
        // 1: user cancelled, 7: item already owned
        if (responseCode == 1 || isFinishing) {
            return
        }
        // Code 7 gets its own message; every other code that reaches here shows the generic
        // purchase error.
        val errorMessageId : Int = if(responseCode == 7) R.string.lb_product_already_own else R.string.lb_purchase_error
        // The dialog is built on the UI thread, so callers on other threads can use this method.
        runOnUiThread {
            val confirmDialog = ConfirmDialog(this@BaseActivity)
            confirmDialog.apply {
                show()
                setMessage(errorMessageId)
                setPositiveButton(View.OnClickListener {
                    dismiss()
                }, R.string.lb_ok)
            }
        }
    }

    /**
     * Opens this app's own store page, with flags that keep it out of history and in a separate
     * task. If no app handles the market scheme, the store's web page opens instead, and a failure
     * there is ignored.
     */
    fun goToMarketForReviewing() {
        val uri = Uri.parse("market://details?id=$packageName")
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
        } else {
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
        }
        try {
            startActivity(goToMarket)
        } catch (exception: Exception) {
            try {
                startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
            } catch (ignored: Exception) {
            }

        }

    }

    fun goToSubscriptionManager() {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions")))
        } catch (exception: Exception) {

        }
    }

    /**
     * Starts IncomingVideoChatActivity only for notification type 6 with a positive chat id;
     * missing extras default to -1 and fail the checks. The received intent, extras included, is
     * retargeted to that activity and passed on.
     */
    private val mIncomingVideoChatReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null && intent.hasExtra("NOTIFICATION_TYPE")) {
                val notificationType = intent.getIntExtra("NOTIFICATION_TYPE", -1)
                // 6 is the video chat notification type
                if (notificationType == 6 && intent.hasExtra("NOTIFICATION_VIDEO_CHAT_ID") && intent.getLongExtra("NOTIFICATION_VIDEO_CHAT_ID", -1) > 0) {
                    intent.setClass(this@BaseActivity, IncomingVideoChatActivity::class.java)
                    IncomingVideoChatActivity.startActivity(this@BaseActivity, intent)
                }
            }
        }
    }

    /**
     * Uses the same action as registerReceivedNotificationReceiver, so when both are registered
     * each notification broadcast reaches both receivers. RECEIVER_NOT_EXPORTED keeps broadcasts
     * from other apps out.
     */
    private fun registerIncomingVideoChatReceiver() {
        ContextCompat.registerReceiver(
            this,
            mIncomingVideoChatReceiver,
            IntentFilter(StringUtils.formatReceiverAction(this, "RECEIVER_RECEIVED_NOTIFICATION")),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    /**
     * unregisterReceiver throws for a receiver that is not registered, and the empty catch absorbs
     * that.
     */
    private fun unregisterIncomingVideoChatReceiver() {
        try {
            unregisterReceiver(mIncomingVideoChatReceiver)
        } catch (ignored: Exception) {

        }
    }

    /**
     * Ignores broadcasts once the activity is finishing; otherwise it passes the type, or -1 when
     * the intent or extra is missing, to onReceivedNotification.
     */
    private val mReceivedNotificationReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (isFinishing) {
                return
            }
            val notificationType = if (intent != null && intent.hasExtra("NOTIFICATION_TYPE")) intent.getIntExtra("NOTIFICATION_TYPE", -1) else -1
            onReceivedNotification(notificationType, intent)
        }
    }

    /**
     * onResume does not call this; a subclass that wants onReceivedNotification must register here
     * and unregister itself.
     */
    protected fun registerReceivedNotificationReceiver() {
        ContextCompat.registerReceiver(
            this,
            mReceivedNotificationReceiver,
            IntentFilter(StringUtils.formatReceiverAction(this, "RECEIVER_RECEIVED_NOTIFICATION")),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    protected fun unregisterReceivedNotificationReceiver() {
        try {
            unregisterReceiver(mReceivedNotificationReceiver)
        } catch (ignored: Exception) {

        }
    }

    /**
     * Forwards each connectivity broadcast to onConnectivityChange; a null context skips it.
     */
    private val mConnectivityChangeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            context?.let {
                onConnectivityChange(it)
            }
        }
    }

    private fun registerReceivedConnectionChangeReceiver() {
        registerReceiver(mConnectivityChangeReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    private fun unregisterReceivedConnectionChangeReceiver() {
        try {
            unregisterReceiver(mConnectivityChangeReceiver)
        } catch (ignored: Exception) {

        }
    }

    /**
     * When offline, shows an indefinite no-connection snackbar and keeps a reference; each offline
     * broadcast makes a new one and replaces that reference. When online and the snackbar is
     * showing, it turns into a back-online message in the primary colour and dismisses itself
     * after 2000 ms unless the activity is finishing by then.
     */
    protected open fun onConnectivityChange(context: Context) {
        try {
            if (isFinishing) {
                return
            }
            if (InternetUtils.isConnected(context)) {
                if (mConnectivityChangeSnackbar != null && mConnectivityChangeSnackbar!!.isShown) {
                    mConnectivityChangeSnackbar!!.run {
                        view.findViewById<TextView>(R.id.tv_text)?.text = getString(R.string.lb_back_online)
                        view.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary))
                        view.postDelayed({
                            if (!isFinishing) {
                                dismiss()
                            }
                        }, 2000)
                    }
                }
            } else {
                mConnectivityChangeSnackbar = MessageUtils.showConnectivitySnackbar(findViewById<CoordinatorLayout>(R.id.clRoot), getString(R.string.lb_no_connection), Snackbar.LENGTH_INDEFINITE)
            }
        } catch (exception : Exception) {
            exception.printStackTrace()
        }
    }

    /**
     * Suspension is checked before the coin shortage, and either one ends here without the normal
     * message. Otherwise MessageUtils shows the message, and its action click runs the caller's
     * listener first, then logs out if the error is urgent. With a null error, only the message
     * and the caller's listener remain.
     */
    fun onResponseError(view: View?, message: Int, error: Error?, actionNameResId: Int = 0, listener: View.OnClickListener? = null) {
        if(isFinishing) {
            return
        }
        error?.let {
            if (it.isSuspended) {
                showSuspendedDialog(it)
                return
            } else if (it.isNotEnoughCoin) {
                onCreateOutOfCoinDialog()?.show()
                return
            }
        }
        MessageUtils.showErrorMessage(this, view, error, message, object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener?.onClick(v)
                error?.let {
                    if (it.isUrgent) {
                        logOut()
                    }
                }
            }
        }, actionNameResId )
    }

    private fun showSuspendedDialog(error: Error) {
        if(isFinishing) {
            return
        }
        // A new dialog opens only when none is showing; its callback logs the user out.
        if (mSuspendedDialog == null || !mSuspendedDialog!!.isShowing) {
            SuspendedDialog(this, error.suspendedTo) {
                logOut()
            }.apply {
                show()
                mSuspendedDialog = this
            }
        }
    }

    /**
     * Shows the progress dialog, starts logout and keeps the returned disposable. On success it
     * opens the login screen with no delay, unless already on it; on failure it shows a toast. If
     * the disposable is still live after 15000 ms, the work is cancelled, the dialog released and
     * the same failure toast shown.
     */
    fun logOut() {
        showProgressBar()
        val disposeObserver = Moco360Application.app.logOut(this, {
            dismissProgressBar()
            if (it) {
                runOnUiThread {
                    if (this@BaseActivity !is LoginActivity) {
                        goToLoginScreen(0, isFromLogout = true)
                    }
                }
            } else {
                MessageUtils.showToast(this@BaseActivity, getString(R.string.msg_logout_failed))
            }
        })
        Handler().postDelayed({
            if(!isFinishing) {
                if (!disposeObserver.isDisposed) {
                    try {
                        disposeObserver.dispose()
                        dismissProgressBar()
                        MessageUtils.showToast(this@BaseActivity, getString(R.string.msg_logout_failed))
                    } catch (exception: Exception) {
                        exception.printStackTrace()
                    }

                }
            }
        }, 15000)
    }

    /**
     * Returns true only when Play services report SUCCESS. A user-resolvable problem shows the
     * platform error dialog with request code 0, any other failure shows a ConfirmDialog, and an
     * exception returns false.
     */
    protected fun checkPlayServices(): Boolean {
        try {
            val googleApiAvailability = GoogleApiAvailability.getInstance()
            val status = googleApiAvailability.isGooglePlayServicesAvailable(this)
            Logger.d("Google Play Service status: $status")
            if (status != ConnectionResult.SUCCESS) {
                if (googleApiAvailability.isUserResolvableError(status)) {
                    googleApiAvailability.getErrorDialog(this, status, 0).show()
                } else {
                    val confirmDialog = ConfirmDialog(this)
                    confirmDialog.apply {
                        show()
                        setMessage(R.string.msg_connect_to_google_play_services_error)
                        setPositiveButton(View.OnClickListener {
                            dismiss()
                        }, R.string.lb_ok)
                    }
                }
            }
            return status == ConnectionResult.SUCCESS
        } catch (ignored: Exception) {

        }
        return false
    }
}
