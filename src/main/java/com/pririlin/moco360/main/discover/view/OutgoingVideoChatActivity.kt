/*
 * Runs the screen for an outgoing video call to a friend. The companion starter puts a UserModel
 * into the intent, and onCreate reads it back into mUserModel or finishes when it is missing. The
 * activity exposes that user and the view model's rtcClient through overridden properties. A back
 * press opens a confirmation dialog, and the call is ended through the fragment only when the user
 * confirms. Fragment callbacks for camera switching and purchases are passed on to inherited
 * methods.
 */
package com.pririlin.moco360.main.discover.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.pririlin.moco360.R
import com.pririlin.moco360.analytic.AnalyticPayload
import com.pririlin.moco360.base.model.MessageUtils
import com.pririlin.moco360.base.model.UserModel
import com.pririlin.moco360.base.view.ConfirmDialog
import com.pririlin.moco360.rtc.RtcClient
import com.pririlin.moco360.store.model.OneTimeProductModel

class OutgoingVideoChatActivity :
    DirectVideoChatActivity<OutgoingVideoChatFragment>(),
    OutgoingVideoChatFragment.OnFragmentInteractionListener
{
    override fun getLayout(): Int =
        R.layout.activity_outgoing_video_chat

    override fun getScreenName(): String? =
        "Friend outgoing video call"

    private lateinit var mUserModel : UserModel
    private val mOutgoingVideoChatFragment by lazy {
        // Reuses the fragment already attached to flMainContainer if there is one, and creates a
        // new instance only when none is found or it has another type.
        supportFragmentManager.findFragmentById(R.id.flMainContainer) as? OutgoingVideoChatFragment ?: OutgoingVideoChatFragment()
    }

    override val rtcClient: RtcClient
        get() = mViewModel.rtcClient

    override fun getMainFragment(): OutgoingVideoChatFragment =
        mOutgoingVideoChatFragment

    companion object {
        private const val INTENT_USER_MODEL = "INTENT_USER_MODEL"

        fun startActivity(context: Context, userModel: UserModel) {
            val intent = Intent(context, OutgoingVideoChatActivity::class.java)
            intent.putExtra(INTENT_USER_MODEL, userModel)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The extra must be present and must deserialize as a UserModel; any other value gives
        // null instead of a failed cast.
        val userModel = if (
            intent.hasExtra(INTENT_USER_MODEL)
            && (intent.getSerializableExtra(INTENT_USER_MODEL) is UserModel)
        ) {
            intent.getSerializableExtra(INTENT_USER_MODEL) as UserModel
        } else {
            null
        }

        // On this path mUserModel stays uninitialized, so userModel must not be read after
        // finish().
        if (userModel == null) {
            finish()
        } else {
            mUserModel = userModel
        }
    }

    override fun onBackPressed() {
        val dialog = ConfirmDialog(this)
        dialog.show()
        dialog.setMessage(getString(R.string.msg_end_call))
        dialog.setNegativeButton(
            View.OnClickListener { dialog.dismiss() })

        // Confirming closes the dialog and then forces the call to end. This method never calls
        // super.onBackPressed(), so back alone never closes the screen.
        dialog.setPositiveButton(View.OnClickListener {
            dialog.dismiss()
            mOutgoingVideoChatFragment.onForceEndCall()
        })
    }

    override fun onCameraNotAvailable() {
        MessageUtils.showSnackbar(findViewById<CoordinatorLayout>(R.id.clRoot), R.string.msg_camera_is_not_available)
    }

    // Reading this before onCreate assigns mUserModel throws, because the backing field is
    // lateinit.
    override val userModel: UserModel
        get() = mUserModel

    override fun onOpenCameraError(errorCode: Int, errorDescription: Exception?) {}

    override fun onSwitchCamera() {
        switchCamera()
    }

    override fun onBuyingProduct(): Boolean {
        return isBuyingProduct()
    }

    override fun onBuyProduct(product: OneTimeProductModel, analyticPayload: AnalyticPayload?) {
        super.onBuyProduct(product, analyticPayload)
    }
}
