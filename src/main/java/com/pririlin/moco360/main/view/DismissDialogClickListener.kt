/*
 * Closes the given confirm dialog on any click of the view it listens to.
 */
package com.pririlin.moco360.main.view

import android.view.View

import com.pririlin.moco360.base.view.ConfirmDialog

internal class DismissDialogClickListener(private val dialog : ConfirmDialog) : View.OnClickListener {

    override fun onClick(view : View) {
        dialog.dismiss()
    }
}
