/*
 * On every emitted value it logs and queues RemoteVideoFrameUpdate through runOnUiThread. Unlike
 * the local observers, it does not check mIsConnecting.
 */
package com.pririlin.moco360.main.discover.view

import androidx.lifecycle.Observer
import com.pririlin.moco360.base.model.Logger

internal class RemoteVideoFrameObserver<T>(val fragment: BaseVideoChatFragment) : Observer<String> {
    override fun onChanged(uid: String) {
        Logger.d(fragment.mTag + " -> remoteVideoFramePublish")
        fragment.runOnUiThread(RemoteVideoFrameUpdate(this))
    }
}
