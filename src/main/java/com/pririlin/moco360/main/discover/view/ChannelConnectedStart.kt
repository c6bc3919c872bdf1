/*
 * ConnectChannelObserver queues this on the fragment's runOnUiThread when the connect status is
 * true. It then runs four fragment steps in order: publish the local stream, reset progress, mark
 * that it is waiting for the friend's video, and report the connect result using
 * mIsParticipantFemale.
 */
package com.pririlin.moco360.main.discover.view

internal class ChannelConnectedStart(private val owner: ChannelConnectedObserver) : () -> Unit {
    override fun invoke() {
        owner.fragment.mViewModel.publishLocalStream()
        owner.fragment.resetProgress(true)
        owner.fragment.waitingForFriendVideo(true)
        owner.fragment.connectChannelResult(true, owner.fragment.mIsParticipantFemale)
    }
}
