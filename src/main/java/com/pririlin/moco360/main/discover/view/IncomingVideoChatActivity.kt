/*
 * Shows an incoming friend video call that was opened from a notification. onCreate wakes the
 * screen over the lock screen, reads the call id, caller name and avatar from intent extras,
 * cancels the notification, and finishes if the call id is not positive. The fragment reads those
 * values back through the getter overrides and drives camera and purchase actions through the
 * listener methods. A back press only ends the call after the user confirms in a dialog, by
 * telling the same fragment instance to force-end it.
 */
package com.pririlin.moco360.main.discover.view

import android.app.KeyguardManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.pririlin.moco360.R
import com.pririlin.moco360.analytic.AnalyticPayload
import com.pririlin.moco360.base.model.MessageUtils
import com.pririlin.moco360.base.view.ConfirmDialog
import com.pririlin.moco360.rtc.RtcClient
import com.pririlin.moco360.store.model.OneTimeProductModel

class IncomingVideoChatActivity : DirectVideoChatActivity<InComingVideoChatFragment>(),
    InComingVideoChatFragment.OnFragmentInteractionListener {

    /**
     * Lazy so that getMainFragment and the back-press handler always use the same fragment
     * instance, the restored one after recreation.
     */
    private val mInComingVideoChatFragment: InComingVideoChatFragment by lazy {
        supportFragmentManager.findFragmentById(R.id.flMainContainer) as? InComingVideoChatFragment ?: InComingVideoChatFragment()
    }

    private var mVideoChatId = -1L
    private var mUserDisplayName: String? = null
    private var mUserAvatar: String? = null

    companion object {
        fun startActivity(context: Context, intent: Intent) {
            context.startActivity(intent)
        }
    }

    /**
     * Camera open errors get no reaction on this screen.
     */
    override fun onOpenCameraError(errorCode: Int, ex: Exception?) = Unit


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The window is set up before the extras are checked, so it is applied even when the
        // activity then finishes for bad data.
        setupWindow()

        val videoChatId  = "NOTIFICATION_VIDEO_CHAT_ID"
        if (intent.hasExtra(videoChatId)) {
            // The -1 default keeps the call id marked invalid if the extra holds no long.
            mVideoChatId = intent.getLongExtra(videoChatId, -1)
        }

        val userDisplayName  = "NOTIFICATION_VIDEO_CHAT_USER_NAME"
        if (intent.hasExtra(userDisplayName)) {
            mUserDisplayName = intent.getStringExtra(userDisplayName)
        }

        val userAvatar  = "NOTIFICATION_VIDEO_CHAT_USER_AVATAR"
        if (intent.hasExtra(userAvatar)) {
            mUserAvatar = intent.getStringExtra(userAvatar)
        }

        val notificationId = "NOTIFICATION_ID"
        if (intent.hasExtra(notificationId)) {
            val id = intent.getIntExtra(notificationId, -1)
            // The notification is cancelled by tag and id, with the call id as a string for the
            // tag, so both must be known; for example, call id 42 and notification id 7 give
            // cancel("42", 7).
            if (id != -1 && mVideoChatId != -1L) {
                val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                manager.cancel(mVideoChatId.toString(), id)
            }
        }

        // Zero or negative ids count as invalid; a missing extra leaves -1, so the activity closes
        // straight away.
        if (mVideoChatId <= 0L) {
            //invalid data
            finish()
            return
        }
    }

    override fun onBackPressed() {
        // super is not called, so Back never closes the screen directly; the negative button just
        // closes the dialog and leaves the call running.
        val dialog = ConfirmDialog(this).apply { show() }
        dialog.setMessage(getString(R.string.msg_end_call))
        dialog.setNegativeButton(View.OnClickListener {
            dialog.dismiss()
        })

        dialog.setPositiveButton(View.OnClickListener {
            dialog.dismiss()
            mInComingVideoChatFragment.onForceEndCall()
        })
    }

    /**
     * Read from the view model on each access rather than cached here.
     */
    override val rtcClient: RtcClient get() {
        return mViewModel.rtcClient
    }

    override fun getMainFragment(): InComingVideoChatFragment {
        return mInComingVideoChatFragment
    }

    override fun onCameraNotAvailable() {
        MessageUtils.showSnackbar(
            findViewById<CoordinatorLayout>(R.id.clRoot),
            R.string.msg_camera_is_not_available
        )
    }

    override fun onSwitchCamera() {
        switchCamera()
    }

    override fun onBuyingProduct(): Boolean = isBuyingProduct()

    /**
     * Adds nothing to the inherited purchase handling.
     */
    override fun onBuyProduct(product: OneTimeProductModel, payload: AnalyticPayload?) {
        super.onBuyProduct(product, payload)
    }

    override fun getVideoChatId(): Long = mVideoChatId

    override fun getUserDisplayName(): String? = mUserDisplayName

    override fun getUserAvatar(): String? = mUserAvatar

    @Suppress("DEPRECATION")
    private fun setupWindow() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                setShowWhenLocked(true)
                setTurnScreenOn(true)

                val keyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
                keyguardManager.requestDismissKeyguard(this, null)
            } else {
                window?.addFlags(
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                )
            }
        } catch (e: Exception) {
        }
    }

    override fun getLayout(): Int =
        R.layout.activity_incoming_video_chat

    override fun getScreenName(): String? =
        "Friend incoming video call"



}
