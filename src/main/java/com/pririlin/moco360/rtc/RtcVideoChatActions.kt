/*
 * Contract for a video chat engine. T is the channel model and V is the view container. Because it
 * extends the observables interface, each implementation also exposes their LiveData results.
 */
package com.pririlin.moco360.rtc

import android.view.ViewGroup

interface RtcVideoChatActions<T, V : ViewGroup> : RtcVideoChatActionsObservables {

    fun setupLocalVideo(container: V)
    fun setupRemoteVideo(container: V)
    fun createEngine(): Thread
    fun connectChannel(model: T)
    fun disconnectChannel()
    fun setMicrophoneMute(isMicrophoneMute: Boolean, callback: (Boolean) -> Unit)
    fun isMicrophoneMute(): Boolean
    fun getChannel(): RtcChannelInfo?
    fun pauseCamera()
    fun resumeCamera()
    fun startCheckFrameRate()
    fun stopCheckFrameRate()
    fun getLastSelectedEffectId(): Long
    fun publishLocalStream(): Boolean
}
