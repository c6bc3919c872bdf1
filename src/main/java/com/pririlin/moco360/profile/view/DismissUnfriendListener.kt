/*
 * Cancel button of the unfriend confirmation, which only dismisses the dialog and sends no
 * request.
 */
package com.pririlin.moco360.profile.view

import android.view.View
import com.pririlin.moco360.base.view.ConfirmDialog

internal class DismissUnfriendListener(private val dialog: ConfirmDialog) : View.OnClickListener {

    override fun onClick(v: View?) {

        this.dialog.dismiss()
    }
}
