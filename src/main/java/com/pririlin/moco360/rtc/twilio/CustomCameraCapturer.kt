/*
 * Legacy CameraCapturer counterpart of the Camera2 variant, where startCapture lets mListener swap
 * the VideoCapturer.Listener before the base class starts, so the caller chooses where start
 * events and frames go.
 */
package com.pririlin.moco360.rtc.twilio

import android.annotation.SuppressLint
import android.content.Context
import com.twilio.video.CameraCapturer
import com.twilio.video.VideoCapturer
import com.twilio.video.VideoFormat

/**
 * The lint camera-permission check is suppressed, so the app must hold camera permission before
 * capture starts.
 */
@SuppressLint("MissingPermission")
class CustomCameraCapturer(context: Context, cameraSource: CameraCapturer.CameraSource, cameraCaptureListener: CameraCapturer.Listener, val mListener: CustomCameraCapturerListener) : CameraCapturer(context, cameraSource,cameraCaptureListener) {

    override fun startCapture(
        captureFormat: VideoFormat,
        videoCapturerListener: VideoCapturer.Listener
    ) {
        val listener = mListener.startCapture(captureFormat, videoCapturerListener)
        super.startCapture(captureFormat, listener)
    }
}
