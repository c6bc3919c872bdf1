/*
 * Accepts a null view; on click it dismisses the dialog, clears mNotificationData, logs out and
 * finishes the activity, in order.
 */
package com.pririlin.moco360.main.view

import android.view.View

import com.pririlin.moco360.base.view.ConfirmDialog

internal class ShouldStopActivityLogoutListener2(private val dialog : ConfirmDialog, private val activity : MainActivity)
    : View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.dismiss()
        activity.mNotificationData = null
        activity.logOut()
        activity.finish()
    }
}
