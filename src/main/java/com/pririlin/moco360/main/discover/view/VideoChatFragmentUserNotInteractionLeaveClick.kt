package com.pririlin.moco360.main.discover.view

import android.view.View

import com.pririlin.moco360.analytic.UserAnalytic
import com.pririlin.moco360.base.view.NotInteractionDialog

internal class VideoChatFragmentUserNotInteractionLeaveClick(private val dialog: NotInteractionDialog,
    private val fragment: VideoChatFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Tracked with true; the dialog is dismissed before leaving the chat and asking for the
        // next friend.
        UserAnalytic.trackIdleFor10Mins(true)
        dialog.dismiss()
        // Hang up the friend
        fragment.leaveVideoChat()
        // Ask parent to call search next friend and disconnect the current call
        fragment.askParentForSearchingNextFriend()
    }
}
