package com.pririlin.moco360.main.discover.view

import com.pririlin.moco360.analytic.UserAnalytic
import com.pririlin.moco360.base.view.NotInteractionDialog

internal class VideoChatFragmentUserNotInteractionTimeout(private val dialog: NotInteractionDialog,
    private val fragment: VideoChatFragment) : () -> Unit {
    override fun invoke() {
        // Tracked with false, unlike the click handlers, then the same hang-up-and-search sequence
        // follows.
        UserAnalytic.trackIdleFor10Mins(false)
        dialog.dismiss()
        // Hang up the friend
        fragment.leaveVideoChat()
        // Ask parent to call search next friend and disconnect the current call
        fragment.askParentForSearchingNextFriend()
    }
}
