/*
 * Gives app fragments shared behaviour that mostly forwards to the hosting activity. Analytics
 * screen reporting, the progress bar, error display and the out-of-coin dialog go through
 * BaseActivity or AnalyticsActivity when the host is one, and do nothing otherwise. Four
 * BroadcastReceiver fields turn app broadcasts into overridable hooks such as onUpdateCoin and
 * onReceivedNotification. Subclasses must pair each register call with its unregister call,
 * because nothing here ties them to the lifecycle. Toolbar helpers look up the ToolbarView with id
 * tbTopBar inside the fragment's view, so they work only while that view exists. replaceFragment
 * keeps a child back stack keyed by fragment class name.
 */
package com.pririlin.moco360.base.view

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.view.View
import androidx.annotation.IdRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.Error
import com.pririlin.moco360.base.model.StringUtils
import com.pririlin.moco360.base.model.UserModel
import com.pririlin.moco360.main.discover.view.VideoChatFragment
import com.pririlin.moco360.profile.view.ProfileActivity
import com.pririlin.moco360.store.view.InAppProductActivity
import com.pririlin.moco360.store.view.OutOfCoinDialog

/**
 * The abstract fragment class.
 */
abstract class BaseFragment : Fragment() {

    /**
     * Calls onUpdateCoin only while the host activity is present and not finishing. It receives
     * anything only between registerUpdateUserInfoReceiver and unregisterUpdateUserInfoReceiver.
     */
    private val mUpdateUserInfoReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            if (isActivityFinishing()) {
                return
            }
            onUpdateCoin()
        }
    }

    private val mReceivedNotificationReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            if (isActivityFinishing()) {
                return
            }
            // A null intent or a missing extra yields -1, so subclasses get -1 as "no type"
            // instead of an exception. The intent itself is still passed on unchanged.
            val type = if (intent?.hasExtra("NOTIFICATION_TYPE") == true) {
                    intent.getIntExtra(
                        "NOTIFICATION_TYPE",
                        -1
                    )
                } else {
                    -1
                }
            onReceivedNotification(type, intent)
        }
    }

    /**
     * Unlike the other receivers, this one does not check isActivityFinishing before calling its
     * hook.
     */
    private val mReceivedLocalTrackCreatedReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            onReceivedLocalTrackCreated()
        }
    }

    /**
     * Listens on the same action as mReceivedNotificationReceiver, so one broadcast reaches both
     * when both are registered. This one reacts to a single type only.
     */
    private val mVerifiedFemaleReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            if (isActivityFinishing()) {
                return
            }
            val type = intent?.takeIf { it.hasExtra("NOTIFICATION_TYPE") }?.getIntExtra(
                    "NOTIFICATION_TYPE",
                    -1
                )
                ?: -1
            when (type) {
                // Notification type of a verified female account
                13 -> onVerifiedFemale()
            }
        }
    }

    /**
     * Return the page name.
     */
    protected abstract fun getScreenName(): String?

    protected open fun onVerifiedFemale() {

    }

    protected open fun onUpdateCoin() {

    }

    protected open fun onReceivedNotification(type: Int, intent: Intent?) {}

    protected open fun onReceivedLocalTrackCreated() {}

    open fun onReloadData(vararg params: Any) {}

    /**
     * True when the fragment is detached (activity is null) or when the host activity is
     * finishing. Callbacks check it before touching the activity.
     */
    fun isActivityFinishing(): Boolean {
        return activity == null || activity?.isFinishing == true
    }

    override fun onResume() {
        super.onResume()
        // Reports the screen on every resume. setUserVisibleHint below covers fragments that
        // become visible without being resumed again.
        setCurrentScreen(getScreenName(), javaClass.simpleName)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            setCurrentScreen(getScreenName(), javaClass.simpleName)
        }
    }

    protected fun setCurrentScreen(screenName: String?, screenClassOverride: String) {
        // Silently skipped when the host is not an AnalyticsActivity, which includes a detached
        // fragment.
        if (activity is AnalyticsActivity) {
            (activity as? AnalyticsActivity)?.setCurrentScreen(screenName, screenClassOverride)
        }
    }

    protected fun setCurrentScreen(activity: Activity?, screenName: String?, screenClassOverride: String) {
        if (activity is AnalyticsActivity) {
            activity.setCurrentScreen(screenName, screenClassOverride)
        }
    }

    fun showProgressBar() {
        // Any exception from the host is printed and swallowed, so a failed show never reaches the
        // caller.
        try {
            if (activity is BaseActivity) {
                (activity as BaseActivity).showProgressBar()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun dismissProgressBar() {
        try {
            if (activity is BaseActivity) {
                (activity as BaseActivity).dismissProgressBar()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    protected fun getTopFragmentTagFromBackStack(): String? {
        // An entry count of 0 gives -1 here, which means the child back stack is empty and the
        // result is null.
        val number = childFragmentManager.backStackEntryCount - 1
        if (number < 0) {
            return null
        }
        val childFragmentBackStackEntry = childFragmentManager.getBackStackEntryAt(number)
        return childFragmentBackStackEntry.name
    }

    /**
     * @param isAddedToBackStack When this value equals to `true`, the fragment that
     * has a same tag will be removed from back-stack.
     */
    protected fun replaceFragment(
        @IdRes container: Int,
        fragment: BaseFragment,
        isAddedToBackStack: Boolean = true,
        isUsedAnimation: Boolean = true
    ) {
        // Tags are class names, so every instance of one class shares a tag. If that tag is
        // already on top, the call returns without changes, even when the fragment passed in is a
        // different instance.
        val topFragmentTagFromBackStack = getTopFragmentTagFromBackStack()
        val fragmentTag = fragment.javaClass.name
        if (topFragmentTagFromBackStack != null && topFragmentTagFromBackStack == fragmentTag) {
            return
        }
        if (isAddedToBackStack) {
            // Pops the most recent entry with this tag and everything above it. Showing a class
            // again therefore brings it forward instead of stacking a duplicate.
            childFragmentManager.popBackStack(fragmentTag, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
        val ft = childFragmentManager.beginTransaction()
        // The forward transition uses enter_from_right and exit_to_left; popping uses the mirrored
        // pair.
        if (isUsedAnimation) {
            ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
        }
        if (isAddedToBackStack) {
            ft.addToBackStack(fragmentTag)
        }
        ft.replace(container, fragment)
        // commit is applied asynchronously, and it throws IllegalStateException if called after
        // the fragment manager has saved its state.
        ft.commit()
    }

    protected fun initToolbarView() {
        // Returns early before the view is created or after it is destroyed. Layouts without
        // tbTopBar are skipped as well.
        val view = view ?: return
        val toolbarView = view.findViewById<ToolbarView>(R.id.tbTopBar)
        if (toolbarView != null) {
            toolbarView.ivProfile.setOnClickListener { v -> onProfileClick(v) }
            toolbarView.ivBack.setOnClickListener { v -> onBackClick(v) }
            toolbarView.ivLogo.setOnClickListener { v -> onLogoClick(v) }
            toolbarView.ivCoins.setOnClickListener {
                // The coin icon does nothing inside VideoChatFragment; every other subclass goes
                // through onCoinsClick.
                if (this@BaseFragment is VideoChatFragment) {
                    return@setOnClickListener
                } else {
                    onCoinsClick(it)
                }
            }
        }
    }

    protected fun setToolbarTitle(title: String) {
        val view = view ?: return
        val toolbarView = view.findViewById<ToolbarView>(R.id.tbTopBar)
        toolbarView?.tvTitle?.text = title
    }

    protected open fun onLogoClick(v: View) {

    }

    protected open fun onProfileClick(v: View) {
        if (isActivityFinishing()) {
            return
        }
        // The non-null assertion relies on the finishing check just above.
        ProfileActivity.startActivity(activity!!)
    }

    protected open fun onBackClick(v: View) {
        if (isActivityFinishing()) {
            return
        }
        activity?.finish()
    }

    protected open fun onCoinsClick(v: View) {
        if (isActivityFinishing()) {
            return
        }
        InAppProductActivity.startActivity(activity!!)
    }

    protected fun updateCoin(userModel: UserModel?) {
        val view = view ?: return
        val toolbarView = view.findViewById<ToolbarView>(R.id.tbTopBar)
        if (toolbarView != null) {
            // A null user falls back to the default coin icon and the text "0".
            val res = userModel?.balanceIcon ?: R.drawable.ic_top_bar_coins
            toolbarView.ivCoins.setImageDrawable(ContextCompat.getDrawable(toolbarView.context, res))
            toolbarView.tvCoinsNumber.text = userModel?.balanceAsString ?: "0"
        }
    }

    protected fun setStatusBarColor(color: Int) {
        // statusBarColor exists only from API 21, hence the version check. A null activity or
        // window makes this a no-op.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity
                ?.let { activity ->
                    activity.window?.let {
                        it.statusBarColor = color
                    }
                }
        }
    }

    protected fun registerUpdateUserInfoReceiver() {
        context?.run {
            // The action string is built by StringUtils.formatReceiverAction with this context. A
            // broadcast is delivered only if the sender builds the same string.
            registerReceiver(
                mUpdateUserInfoReceiver,
                IntentFilter(StringUtils.formatReceiverAction(this, "RECEIVER_UPFATE_USER_INFO"))
            )
        }
    }

    protected fun unregisterUpdateUserInfoReceiver() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException. It is
        // swallowed here, so a second call, or a call with no prior register, is tolerated.
        try {
            context?.run {
                unregisterReceiver(mUpdateUserInfoReceiver)
            }
        } catch (e: Exception) {

        }
    }

    protected fun registerReceivedNotificationReceiver() {
        context?.run {
            registerReceiver(
                mReceivedNotificationReceiver,
                IntentFilter(StringUtils.formatReceiverAction(this, "RECEIVER_RECEIVED_NOTIFICATION"))
            )
        }
    }

    protected fun unregisterReceivedNotificationReceiver() {
        try {
            context?.run {
                unregisterReceiver(mReceivedNotificationReceiver)
            }
        } catch (e: Exception) {

        }
    }

    protected fun registerReceivedLocalTrackCreatedReceiver() {
        context?.run {
            registerReceiver(
                mReceivedLocalTrackCreatedReceiver,
                IntentFilter(StringUtils.formatReceiverAction(this, "RECEIVER_LOCAL_TRACK_CREATED"))
            )
        }
    }

    protected fun unregisterReceivedLocalTrackCreatedReceiver() {
        try {
            context?.run {
                unregisterReceiver(mReceivedLocalTrackCreatedReceiver)
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Uses the same action as registerReceivedNotificationReceiver; mVerifiedFemaleReceiver
     * filters by type itself.
     */
    protected fun registerVerifiedFemaleReceiver() {
        context?.run {
            registerReceiver(
                mVerifiedFemaleReceiver,
                IntentFilter(StringUtils.formatReceiverAction(this, "RECEIVER_RECEIVED_NOTIFICATION"))
            )
        }
    }

    protected fun unregisterVerifiedFemaleReceiver() {
        try {
            context?.run {
                unregisterReceiver(mVerifiedFemaleReceiver)
            }
        } catch (e: Exception) {

        }
    }

    /**
     * On response error.
     */
    fun onResponseError(
        errorParentView: View?,
        message: Int,
        error: Error?,
        onClickListener: View.OnClickListener? = null
    ) {
        // Delegates to BaseActivity. If the host is finishing or is another activity type, the
        // error is dropped without display.
        if (isActivityFinishing()) {
            return
        }
        if (activity is BaseActivity) {
            val baseActivity = activity as BaseActivity
            baseActivity.onResponseError(errorParentView, message, error, listener = onClickListener)
        }
    }

    fun goToSubscriptionManager() {
        if (isActivityFinishing()) {
            return
        }
        if (activity is BaseActivity) {
            val baseActivity = activity as BaseActivity
            baseActivity.goToSubscriptionManager()
        }
    }

    /**
     * Returns null when detached, finishing or not hosted by a BaseActivity, so callers must
     * handle null.
     */
    fun onCreateOutOfCoinDialog(): OutOfCoinDialog? {
        if (isActivityFinishing()) {
            return null
        }
        if (activity is BaseActivity) {
            val baseActivity = activity as BaseActivity
            return baseActivity.onCreateOutOfCoinDialog()
        }
        return null
    }

    /**
     * The compare uses the state at call time, but the change is posted and applied later on the
     * view's thread. Two quick calls can therefore both pass the check. A stop is always posted,
     * because an earlier start may still be pending.
     */
    @Synchronized
    protected fun setRefreshing(srl: SwipeRefreshLayout?, isRefreshing: Boolean) {
        srl?.run {
            // Worked cases: currently false and asked true, it posts; currently true and asked
            // true, it skips; asked false, it posts whatever the current state.
            if (!isRefreshing || this.isRefreshing != isRefreshing) {
                post {
                    this.run {
                        this.isRefreshing = isRefreshing
                    }
                }
            }
        }
    }
}
