/*
 * Carries out a confirmed unfriend: it closes the dialog, shows the activity's progress bar and
 * asks the view model to remove the friendship for the profile's mUserId.
 */
package com.pririlin.moco360.profile.view

import android.view.View
import com.pririlin.moco360.base.view.ConfirmDialog

internal class ConfirmUnfriendListener(
    private val dialog: ConfirmDialog,
    private val owner: UnfriendClickListener
)
    : View.OnClickListener {

    override fun onClick(v: View?) {

        this.dialog.dismiss()

        this.owner.activity.showProgressBar()
        this.owner.activity.mViewModel.deleteFriendByUserId(this.owner.activity.mUserId)
    }
}
