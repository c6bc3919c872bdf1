/*
 * Carries out a confirmed unblock by closing the dialog, showing progress and asking the view
 * model to delete the block record by its id.
 */
package com.pririlin.moco360.profile.view

import android.view.View
import com.pririlin.moco360.base.view.ConfirmDialog

internal class ConfirmUnblockListener(
    private val dialog: ConfirmDialog,
    private val owner: UnblockClickListener
)
    : View.OnClickListener {

    override fun onClick(v: View?) {

        this.dialog.dismiss()

        // Without a mBlockedUserModel the dialog still closes, but no progress bar is shown and no
        // request is sent.
        val blockedUserModel = this.owner.activity.mBlockedUserModel ?: return

        this.owner.activity.showProgressBar()
        this.owner.activity.mViewModel.deleteBlockedUser(
            blockedUserModel.id
        )
    }
}
