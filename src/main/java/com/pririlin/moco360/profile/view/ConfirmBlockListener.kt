/*
 * Carries out a confirmed block: it closes the dialog, shows the activity's progress bar and calls
 * the view model's blockedUser with the activity's mUserId as both arguments.
 */
package com.pririlin.moco360.profile.view

import android.view.View
import com.pririlin.moco360.base.view.ConfirmDialog

internal class ConfirmBlockListener(
    private val dialog: ConfirmDialog,
    private val owner: BlockClickListener
)
    : View.OnClickListener {

    override fun onClick(v: View?) {

        this.dialog.dismiss()

        this.owner.activity.showProgressBar()
        this.owner.activity.mViewModel.blockedUser(
            this.owner.activity.mUserId,
            this.owner.activity.mUserId
        )
    }
}
