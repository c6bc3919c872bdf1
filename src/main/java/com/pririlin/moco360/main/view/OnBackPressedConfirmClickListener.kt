/*
 * On confirm click, closes the dialog, force-ends the current video call and only then finishes
 * the activity.
 */
package com.pririlin.moco360.main.view

import android.view.View

import com.pririlin.moco360.base.view.ConfirmDialog

internal class OnBackPressedConfirmClickListener(private val dialog : ConfirmDialog, private val activity : MainActivity)
    : View.OnClickListener {

    override fun onClick(view : View) {
        dialog.dismiss()
        activity.mVideoChatFragment.onForceEndCall()
        activity.finish()
    }
}
