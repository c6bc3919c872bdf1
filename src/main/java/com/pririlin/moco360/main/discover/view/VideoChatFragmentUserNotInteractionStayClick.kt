/*
 * Stay-button handler for the idle dialog: logs the idle event with true and then dismisses the
 * dialog, without leaving the chat.
 */
package com.pririlin.moco360.main.discover.view

import android.view.View

import com.pririlin.moco360.analytic.UserAnalytic
import com.pririlin.moco360.base.view.NotInteractionDialog

internal class VideoChatFragmentUserNotInteractionStayClick(private val dialog: NotInteractionDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        UserAnalytic.trackIdleFor10Mins(true)
        dialog.dismiss()
    }
}
