/*
 * Handles the unfriend option of the profile's bottom sheet: it closes the sheet and opens a
 * ConfirmDialog naming the user, whose cancel button only dismisses it and whose confirm button
 * hands off to ConfirmUnfriendListener.
 */
package com.pririlin.moco360.profile.view

import android.view.View
import com.pririlin.moco360.R
import com.pririlin.moco360.base.view.ConfirmDialog

internal class UnfriendClickListener(internal val activity: ProfileActivity) : View.OnClickListener {

    override fun onClick(v: View?) {

        if (this.activity.mAppBottomSheetDialog == null)
            return

        this.activity.mAppBottomSheetDialog?.dismiss()

        val dialog = ConfirmDialog(this.activity)
        dialog.show()
        // The message is formatted with the user's display name, or with an empty string if
        // mUserModel is null.
        dialog.setMessage(this.activity.getString(R.string.msg_unfriend, this.activity.mUserModel?.getDisplayName()
            ?: ""))
        dialog.setNegativeButton(DismissUnfriendListener(dialog))
        dialog.setPositiveButton(ConfirmUnfriendListener(dialog, this))
    }
}
