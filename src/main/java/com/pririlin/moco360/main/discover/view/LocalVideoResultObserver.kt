/*
 * Forwards each local video setup result to LocalVideoConnect on runOnUiThread. It does so only
 * while the fragment is connecting and has a searchFriendModel.
 */
package com.pririlin.moco360.main.discover.view

import androidx.lifecycle.Observer
import com.pririlin.moco360.base.model.Logger

internal class LocalVideoResultObserver<T>(val fragment: BaseVideoChatFragment) : Observer<Boolean> {
    override fun onChanged(status: Boolean) {
        Logger.d(fragment.mTag + " -> setupLocalVideoResult -> status: $status ")
        // This null check runs before the connecting check, so a missing model ends the call
        // without the "not connecting" log.
        val searchFriendModel = fragment.searchFriendModel ?: return
        if (!fragment.mIsConnecting) {
            Logger.d(fragment.mTag + " -> The app is not connecting to any channels -> ignore")
            return
        }
        // The model is captured now, so LocalVideoConnect connects with this model even if the
        // fragment's field changes before it runs.
        fragment.runOnUiThread(LocalVideoConnect(this, status, searchFriendModel))
    }
}
