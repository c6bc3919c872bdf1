/*
 * Specializes the base video chat fragment for a call with a friend. It reports isFriend as true
 * and mIsVideoChatFragment as false, keeps its instance across configuration changes and refreshes
 * coins each time it resumes. It can show a confirm dialog whose OK button closes the host
 * activity when the friend cannot be reached.
 */
package com.pririlin.moco360.main.discover.view

import android.os.Bundle
import com.pririlin.moco360.R
import com.pririlin.moco360.base.view.BaseDialog
import com.pririlin.moco360.base.view.ConfirmDialog

abstract class DirectVideoChatFragment : BaseVideoChatFragment() {
    override fun isFriend() = true

    override val mIsVideoChatFragment: Boolean
        get() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        retainInstance = true
    }

    override fun onResume() {
        super.onResume()
        onUpdateCoin()
    }

    protected var mBaseDialog: BaseDialog? = null

    protected fun showCannotFindFriendDialog() {
        context?.let {ctx ->
            ConfirmDialog(ctx).apply {
                // The dialog is shown first, and the message and button are then set on the dialog
                // that is already visible.
                show()

                setMessage(R.string.lb_cannot_connected_to_your_friend)
                setPositiveButton(listener = {
                    dismiss()

                    if (!isActivityFinishing()) {
                        activity?.finish()
                    }
                }, resId = R.string.lb_ok)
            }
        }
    }

    interface OnDirectVideoChatFragmentListener {
        fun onSwitchCamera()
        fun onBuyingProduct(): Boolean
    }
}
