/*
 * Acts on the local video setup result passed in by LocalVideoResultObserver. On success it asks
 * the view model to connect the channel for the captured SearchFriendModel. On failure it reports
 * LOCAL_CANNOT_SETUP_VIDEO to the fragment.
 */
package com.pririlin.moco360.main.discover.view

import com.pririlin.moco360.main.discover.model.SearchFriendModel

internal class LocalVideoConnect(
        private val owner: LocalVideoResultObserver<*>,
        private val status: Boolean,
        private val model: SearchFriendModel) : () -> Unit {
    override fun invoke() {
        if (status) {
            owner.fragment.mViewModel.connectChannel(model)
        } else {
            owner.fragment.cannotConnectChannel(BaseVideoChatFragment.Reason.LOCAL_CANNOT_SETUP_VIDEO)
        }
    }
}
