package com.pririlin.moco360.main.discover.view

internal class RemoteVideoFrameUpdate(private val owner: RemoteVideoFrameObserver<*>) : () -> Unit {
    override fun invoke() {
        owner.fragment.participantConnected()
        owner.fragment.waitingForFriendVideo(false)
        // Clears the pending progress and timeout messages once a remote frame has arrived.
        owner.fragment.removeMessage(BaseVideoChatFragment.WHAT_UPDATE_PROGRESS)
        owner.fragment.removeMessage(BaseVideoChatFragment.WHAT_TIMEOUT)
        owner.fragment.resetProgress()
    }
}
