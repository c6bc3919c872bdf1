/*
 * ConnectChannelObserver queues this when the connect status is false, and it reports
 * LOCAL_CONNECT_FAILURE to the fragment.
 */
package com.pririlin.moco360.main.discover.view

internal class ConnectChannelFailure(
        private val owner: ConnectChannelObserver<*>) : () -> Unit {
    override fun invoke() {
        owner.fragment.cannotConnectChannel(BaseVideoChatFragment.Reason.LOCAL_CONNECT_FAILURE)
    }
}
