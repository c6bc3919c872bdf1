/*
 * Hook that both custom capturers call at capture start to get the listener they pass on to
 * capturing.
 */
package com.pririlin.moco360.rtc.twilio

import com.twilio.video.VideoCapturer
import com.twilio.video.VideoFormat

interface CustomCameraCapturerListener {
    fun startCapture(
        captureFormat: VideoFormat,
        videoCapturerListener: VideoCapturer.Listener
    ) : VideoCapturer.Listener
}
