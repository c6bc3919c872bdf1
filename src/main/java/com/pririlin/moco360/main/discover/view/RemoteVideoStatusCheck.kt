/*
 * A true status does nothing. A false status first disconnects the channel through
 * disconnectChannelInternal and then reports REMOTE_CANNOT_SETUP_VIDEO to the fragment.
 */
package com.pririlin.moco360.main.discover.view

internal class RemoteVideoStatusCheck(
        private val owner: RemoteVideoStatusObserver<*>,
        private val status: Boolean) : () -> Unit {
    override fun invoke() {
        if (status) {
            return
        }
        owner.fragment.disconnectChannelInternal()
        owner.fragment.cannotConnectChannel(BaseVideoChatFragment.Reason.REMOTE_CANNOT_SETUP_VIDEO)
    }
}
