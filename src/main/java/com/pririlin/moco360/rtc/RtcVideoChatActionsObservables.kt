/*
 * LiveData streams through which a video chat engine reports its progress. Setup, engine creation
 * and connection results are Booleans. Remote connection and frame publishing carry a String.
 * Local disconnect, reconnect and failure carry an RtcError.
 */
package com.pririlin.moco360.rtc

import androidx.lifecycle.MutableLiveData

interface RtcVideoChatActionsObservables {

    val setupLocalVideoResult: MutableLiveData<Boolean>
    val setupRemoteVideoResult: MutableLiveData<Boolean>
    val createEngineResult: MutableLiveData<Boolean>
    val connectChannelResult: MutableLiveData<Boolean>
    val remoteConnected: MutableLiveData<String>
    val remoteDisconnected: MutableLiveData<Boolean>
    val localDisconnected: MutableLiveData<RtcError>
    val localConnected: MutableLiveData<Boolean>
    val localReconnecting: MutableLiveData<RtcError>
    val localReconnected: MutableLiveData<Boolean>
    val localConnectFailure: MutableLiveData<RtcError>
    val remoteVideoFramePublish: MutableLiveData<String>

}
