/*
 * Handles the report option: if a bottom sheet is present, it closes the sheet and opens a
 * ReportDialog for mUserId, and that dialog's submission goes to ReportSubmitListener.
 */
package com.pririlin.moco360.profile.view

import android.view.View
import com.pririlin.moco360.base.view.ReportDialog

internal class ReportClickListener(internal val activity: ProfileActivity) : View.OnClickListener {

    override fun onClick(v: View?) {

        if (this.activity.mAppBottomSheetDialog == null)
            return

        this.activity.mAppBottomSheetDialog?.dismiss()

        ReportDialog(
            this.activity,
            this.activity.mUserId,
            ReportSubmitListener(this)
        ).show()
    }
}
