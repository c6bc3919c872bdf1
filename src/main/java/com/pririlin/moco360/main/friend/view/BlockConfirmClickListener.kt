/*
 * Click handler for confirming a block: it closes the dialog, shows the fragment's progress bar,
 * then asks the fragment's view model to block this user.
 */
package com.pririlin.moco360.main.friend.view

import android.view.View
import com.pririlin.moco360.base.model.UserModel
import com.pririlin.moco360.base.view.ConfirmDialog

internal class BlockConfirmClickListener(
    private val dialog: ConfirmDialog,
    private val fragment: PrivateChatFragment,
    private val user: UserModel
) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
        fragment.showProgressBar()
        fragment.mViewModel.blockUser(user.id, user.id)
    }
}
