/*
 * Click handler for confirming an unfriend: it closes the dialog, shows the fragment's progress
 * bar, then asks the fragment's view model to unfriend this user by id.
 */
package com.pririlin.moco360.main.friend.view

import android.view.View
import com.pririlin.moco360.base.model.UserModel
import com.pririlin.moco360.base.view.ConfirmDialog

internal class UnfriendConfirmClickListener(
    private val dialog: ConfirmDialog,
    private val fragment: PrivateChatFragment,
    private val user: UserModel
) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
        fragment.showProgressBar()
        fragment.mViewModel.unfriend(user.id)
    }
}
