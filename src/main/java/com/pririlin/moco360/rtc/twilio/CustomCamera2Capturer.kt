/*
 * Camera2 capturer that sends capture start through mListener, so the VideoCapturer.Listener that
 * mListener returns replaces the one supplied to the base class before capturing begins.
 */
package com.pririlin.moco360.rtc.twilio

import android.annotation.SuppressLint
import android.content.Context
import com.twilio.video.Camera2Capturer
import com.twilio.video.VideoCapturer
import com.twilio.video.VideoFormat

@SuppressLint("MissingPermission")
class CustomCamera2Capturer(
    context: Context,
    cameraId: String,
    camera2Listener: Camera2Capturer.Listener,
    val mListener: CustomCameraCapturerListener,
) : Camera2Capturer(context, cameraId, camera2Listener) {

    override fun startCapture(
        captureFormat: VideoFormat,
        videoCapturerListener: VideoCapturer.Listener
    ) {
        val listener = mListener.startCapture(captureFormat, videoCapturerListener)
        // Only the returned listener reaches the base capturer, so returning the argument
        // unchanged keeps the usual start and frame delivery.
        super.startCapture(captureFormat, listener)
    }
}
