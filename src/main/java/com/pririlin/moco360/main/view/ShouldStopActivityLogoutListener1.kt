/*
 * On click, dismisses the dialog, clears mNotificationData, logs the user out and finishes the
 * activity, in that order.
 */
package com.pririlin.moco360.main.view

import android.view.View

import com.pririlin.moco360.base.view.ConfirmDialog

internal class ShouldStopActivityLogoutListener1(private val dialog : ConfirmDialog, private val activity : MainActivity)
    : View.OnClickListener {

    override fun onClick(view : View) {
        dialog.dismiss()
        activity.mNotificationData = null
        activity.logOut()
        activity.finish()
    }
}
