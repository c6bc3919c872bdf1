package com.pririlin.moco360.main.discover.view

import androidx.lifecycle.Observer
import com.pririlin.moco360.base.model.Logger

internal class ConnectChannelObserver<T>(val fragment: BaseVideoChatFragment) : Observer<Boolean> {
    override fun onChanged(status: Boolean) {
        Logger.d(fragment.mTag + " -> connectChannelResult -> status: $status ")
        if (!fragment.mIsConnecting) {
            Logger.d(fragment.mTag + " -> connectChannelResult -> The app is not connecting to any channels -> ignore")
            return
        }
        // Both success and failure are handled, and only while connecting.
        if (!status) {
            fragment.runOnUiThread(ConnectChannelFailure(this))
        } else {
            fragment.runOnUiThread(ChannelConnectedStart(this))
        }
    }
}

/** The name ChannelConnectedStart uses for its owner. */
internal typealias ChannelConnectedObserver = ConnectChannelObserver<*>
