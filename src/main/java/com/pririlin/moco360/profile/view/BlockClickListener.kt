/*
 * Handles the block option of the profile's bottom sheet: it closes the sheet and opens a
 * ConfirmDialog whose cancel button only dismisses it and whose confirm button hands off to
 * ConfirmBlockListener.
 */
package com.pririlin.moco360.profile.view

import android.view.View
import com.pririlin.moco360.R
import com.pririlin.moco360.base.view.ConfirmDialog

internal class BlockClickListener(internal val activity: ProfileActivity) : View.OnClickListener {

    override fun onClick(v: View?) {

        // Does nothing unless the activity currently holds a bottom sheet dialog.
        if (this.activity.mAppBottomSheetDialog == null)
            return

        this.activity.mAppBottomSheetDialog?.dismiss()

        val dialog = ConfirmDialog(this.activity)
        dialog.show()
        dialog.setMessage(this.activity.getString(R.string.msg_block_user))
        dialog.setNegativeButton(DismissBlockListener(dialog))
        dialog.setPositiveButton(ConfirmBlockListener(dialog, this))
    }
}
