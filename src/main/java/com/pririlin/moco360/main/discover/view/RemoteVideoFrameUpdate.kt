package com.pririlin.moco360.main.discover.view

internal class RemoteVideoFrameUpdate(private val owner: RemoteVideoFrameObserver<*>) : () -> Unit {
    override fun invoke() {
        owner.fragment.participantConnected()
        owner.fragment.waitingForFriendVideo(false)
        // Clears pending messages 201 and 200 once a remote frame has arrived.
        owner.fragment.removeMessage(201)
        owner.fragment.removeMessage(200)
        owner.fragment.resetProgress()
    }
}
