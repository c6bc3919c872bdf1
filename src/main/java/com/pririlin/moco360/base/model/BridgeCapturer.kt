/*
 * Connects a camera capturer to a BanubaCapture so that camera output is fanned out there. The
 * CameraCapturerCompat is built for the requested side with this object as its
 * CustomCameraCapturerListener. When startCapture receives Twilio's format and listener, it hands
 * them to mBanubaCapture and returns mCapturer, which forwards started events and frames into
 * mBanubaCapture. The photo-listener calls are delegated unchanged.
 */
package com.pririlin.moco360.base.model

import android.content.Context
import com.pririlin.moco360.rtc.Facing
import com.pririlin.moco360.rtc.twilio.CameraCapturerCompat
import com.pririlin.moco360.rtc.twilio.CameraCapturerCompatListener
import com.pririlin.moco360.rtc.twilio.CustomCameraCapturerListener
import com.twilio.video.CameraCapturer
import com.twilio.video.VideoCapturer
import com.twilio.video.VideoFormat
import com.twilio.video.VideoFrame

class BridgeCapturer(context: Context,
                     cameraSource: Facing,
                     listener: CameraCapturerCompatListener,
                     val mBanubaCapture: BanubaCapture) : TakePhotoListener, CustomCameraCapturerListener {

    /**
     * Any Facing other than FRONT selects the back camera.
     */
    private var mCameraCapturerCompat: CameraCapturerCompat =
        CameraCapturerCompat(
            context,
            if (cameraSource === Facing.FRONT)
                CameraCapturer.CameraSource.FRONT_CAMERA
            else
                CameraCapturer.CameraSource.BACK_CAMERA,
            listener,
            this
        )

    private var mCapturerListener: VideoCapturer.Listener? = null

    private var mCaptureFormat: VideoFormat? = null

    val videoCapturer: VideoCapturer?
        get() {
            return mCameraCapturerCompat.videoCapturer
        }

    /**
     * The format and listener are kept for resumeCapture, and the returned mCapturer is the path
     * by which frames reach mBanubaCapture.
     */
    override fun startCapture(captureFormat: VideoFormat, videoCapturerListener: VideoCapturer.Listener): VideoCapturer.Listener {
        mCaptureFormat = captureFormat
        mCapturerListener = videoCapturerListener
        mBanubaCapture.startCapture(captureFormat, videoCapturerListener)
        return mCapturer
    }

    override fun addTakePhotoListener(listener: VideoCapturer.Listener) {
        mBanubaCapture.addTakePhotoListener(listener)
    }

    override fun removeTakePhotoListener(listener: VideoCapturer.Listener) {
        mBanubaCapture.removeTakePhotoListener(listener)
    }

    fun resumeCapture(){
        videoCapturer?.stopCapture()
        // Restarts with the stored listener from startCapture; before startCapture has run, this
        // only stops the capturer.
        mCaptureFormat?.also { captureFormat -> mCapturerListener?.also { listener -> videoCapturer?.startCapture(captureFormat, listener) } }
    }

    fun switchCamera() {
        mCameraCapturerCompat.switchCamera()
    }

    /**
     * Forwards events into mBanubaCapture, which passes them to the Twilio listener and to all
     * registered listeners.
     */
    private val mCapturer = object : VideoCapturer.Listener {
        override fun onCapturerStarted(success: Boolean) {
            mBanubaCapture.onCapturerStarted(success)
        }

        override fun onFrameCaptured(videoFrame: VideoFrame) {
            mBanubaCapture.onFrameCaptured(videoFrame)
        }
    }
}
