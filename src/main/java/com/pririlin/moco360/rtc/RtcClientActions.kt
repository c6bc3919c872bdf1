/*
 * Camera and microphone controls for a client. initialize takes the starting camera side, returns
 * a Thread and reports the outcome through onSuccess or onError.
 */
package com.pririlin.moco360.rtc

interface RtcClientActions {
    fun initialize(
        facing: Facing,
        onSuccess: () -> Unit,
        onError: (RtcError) -> Unit
    ): Thread

    fun setMicrophoneMute(isMicrophoneMute: Boolean, callback: (Boolean) -> Unit)
    fun onCameraSwitched(facing: Facing)
    fun isMicrophoneMute(): Boolean
    fun pauseCamera()
    fun resumeCamera()
    fun startCheckFrameRate()
    fun stopCheckFrameRate()
    fun enableCaptureFrame()
    fun disableCaptureFrame()
    fun notifyGotCameraPermissions()
}
