/*
 * Callbacks for a camera capturer's first frame, camera switch (Camera2 id or legacy source) and
 * errors.
 */
package com.pririlin.moco360.rtc.twilio

import com.twilio.video.CameraCapturer

interface CameraCapturerCompatListener {
    fun onFirstFrameAvailable()
    fun onCameraSwitched(
        isCamera2: Boolean, newCameraId: String?,
        cameraSource: CameraCapturer.CameraSource?
    )
    fun onError(ex: Exception)
}
