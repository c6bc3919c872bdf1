/*
 * Logs every remote video setup status and passes it, true or false, to RemoteVideoStatusCheck
 * through runOnUiThread. The outcome is decided there, and mIsConnecting is not checked.
 */
package com.pririlin.moco360.main.discover.view

import androidx.lifecycle.Observer
import com.pririlin.moco360.base.model.Logger

internal class RemoteVideoStatusObserver<T>(val fragment: BaseVideoChatFragment) : Observer<Boolean> {
    override fun onChanged(status: Boolean) {
        Logger.d(fragment.mTag + " -> setupRemoteVideoResult -> status: $status")
        fragment.runOnUiThread(RemoteVideoStatusCheck(this, status))
    }
}
