/*
 * Handles the result of engine creation while the fragment is connecting. Results that arrive when
 * mIsConnecting is false are only logged. If the engine was created, LocalVideoSetup is queued on
 * runOnUiThread with the fragment's local container. If creation failed,
 * LOCAL_CANNOT_CREATE_ENGINE is reported.
 */
package com.pririlin.moco360.main.discover.view

import androidx.lifecycle.Observer
import com.pririlin.moco360.base.model.Logger

internal class LocalEngineStatusObserver<T>(val fragment: BaseVideoChatFragment) : Observer<Boolean> {
    override fun onChanged(status: Boolean) {
        Logger.d(fragment.mTag + " -> createEngineResult -> status: $status ")
        if (!fragment.mIsConnecting) {
            Logger.d(fragment.mTag + " -> The app is not connecting to any channels -> ignore")
            return
        }
        if (status) {
            // When the container is null, the call returns silently and reports no failure.
            val localContainer = fragment.localContainer ?: return
            fragment.runOnUiThread(LocalVideoSetup(this, localContainer))
        } else {
            // Unlike the success path, this failure is reported directly rather than through
            // runOnUiThread.
            fragment.cannotConnectChannel(BaseVideoChatFragment.Reason.LOCAL_CANNOT_CREATE_ENGINE)
        }
    }

}
