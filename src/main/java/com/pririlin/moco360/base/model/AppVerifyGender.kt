/*
 * Collects up to five still images from the camera stream, saving at most one frame per second as
 * a compressed file, and reports the saved file paths through callbacks. startCapture registers
 * mCapturer on client.banuBaCapture, and each frame then passes through onFrameCaptured into
 * processVideoFrame. There the frame is throttled and handed to a VideoFrameCompressAsyncTask.
 * Each finished task adds a path to imagePathList, and the fifth path triggers onEnough, pauses
 * the camera and calls stopCapture, which unregisters the listener. The onCreate, onResume,
 * onPause and notifyGotCameraPermissions methods forward to client only when mCanControlCamera is
 * true, so with false they do nothing.
 */
package com.pririlin.moco360.base.model

import android.app.Activity
import android.os.AsyncTask
import com.pririlin.moco360.rtc.Facing
import com.pririlin.moco360.rtc.RtcClient
import com.twilio.video.VideoCapturer
import com.twilio.video.VideoDimensions
import com.twilio.video.VideoFrame
import java.io.File
import java.nio.ByteBuffer
import tvi.webrtc.YuvHelper

/**
 * When client.initialize reports through its second callback, onStopCapture is invoked with a new
 * empty list, not with imagePathList.
 */
class AppVerifyGender(
    private val mActivity: Activity,
    private val client: RtcClient,
    private val onStartCapture: () -> Unit,
    private val onStopCapture: (ArrayList<String>) -> Unit,
    private val onEnough: ((ArrayList<String>) -> Unit)? = null,
    private val mCanControlCamera: Boolean = true
) {

    /**
     * Holds the absolute paths of compressed frames in the order their tasks finished; the same
     * instance is passed to onEnough and onStopCapture.
     */
    val imagePathList: ArrayList<String> = arrayListOf()

    /**
     * Registered on client.banuBaCapture by startCapture; frames arrive here until stopCapture
     * removes it.
     */
    private val mCapturer = object : VideoCapturer.Listener {
        override fun onCapturerStarted(success: Boolean) {
            Logger.d("Capture started with status $success")
        }

        override fun onFrameCaptured(videoFrame: VideoFrame) {
            Logger.d("VideoFrame is coming")
            // A frame with no imageBuffer keeps its pixels only in a private inner frame, so it is
            // rebuilt as an NV21 frame; any other frame is passed on unchanged with isNV21 false.
            if (videoFrame.imageBuffer == null) {
                try {
                    // Get a declared field
                    val field = videoFrame.javaClass.getDeclaredField("webRtcVideoFrame")
                    // Set it to be "accessible", so that Java will allow to access this field, even though it is private
                    field.isAccessible = true
                    val any = field[videoFrame]
                    (any as? tvi.webrtc.VideoFrame)?.let { frame ->
                        val videoFrameBuffer = frame.buffer
                        val i420Buffer = videoFrameBuffer.toI420()
                        val videoFrameBufferWidth = videoFrameBuffer.width
                        val videoFrameBufferHeight = videoFrameBuffer.height
                        val videoFrameRotation = frame.rotation
                        // Example: a 640x480 buffer with rotation 90 or 270 gives 480x640, while
                        // rotation 0 or 180 keeps 640x480.
                        val rotatedWidth =
                            if (videoFrameRotation % 180 == 0) videoFrameBufferWidth else videoFrameBufferHeight
                        val rotatedHeight =
                            if (videoFrameRotation % 180 == 0) videoFrameBufferHeight else videoFrameBufferWidth

                        // This holds width*4*height bytes, more than the width*height*3/2 bytes of
                        // a rotated I420 image, so for 480x640 it is 1,228,800 against 460,800
                        // bytes.
                        val outArrayGl = ByteBuffer.allocateDirect(rotatedWidth * 4 * rotatedHeight)
                        // convertI420toNV21 reads this buffer as a full Y plane followed by
                        // quarter-size U and V planes at the rotated size.
                        YuvHelper.I420Rotate(
                            i420Buffer.dataY,
                            i420Buffer.strideY,
                            i420Buffer.dataU,
                            i420Buffer.strideU,
                            i420Buffer.dataV,
                            i420Buffer.strideV,
                            outArrayGl,
                            videoFrameBufferWidth,
                            videoFrameBufferHeight,
                            videoFrameRotation
                        )
                        // Released only after the rotated copy exists, because dataY, dataU and
                        // dataV point into this buffer.
                        i420Buffer.release()
                        val nv21 = convertI420toNV21(
                            outArrayGl.array(),
                            rotatedWidth,
                            rotatedHeight
                        )
                        // The rotation angle is 0 because the pixels are already turned upright;
                        // the original timestamp is kept.
                        val videoFrameNew = VideoFrame(
                            nv21,
                            VideoDimensions(
                                rotatedWidth,
                                rotatedHeight
                            ),
                            VideoFrame.RotationAngle.fromInt(0),
                            videoFrame.timestamp
                        )
                        processVideoFrame(videoFrameNew, true)
                    } ?: Logger.d("VideoFrame.imageBuffer is null")
                } catch (e: Exception) {
                    // A failure drops only this frame, and the listener stays registered for the
                    // next one.
                    e.printStackTrace()
                }
            } else {
                processVideoFrame(videoFrame, false)
            }
        }
    }

    /**
     * Earliest time at which the next frame may be saved; it starts at construction time, so the
     * first frame after that passes.
     */
    private var mCurrentMillis = System.currentTimeMillis()

    fun onCreate() {
        if (mCanControlCamera)
            client.initialize(
                Facing.FRONT,
                {
                },
                {
                    onStopCapture.invoke(arrayListOf())
                }
            )
    }

    fun onResume() {
        if (mCanControlCamera)
            client.resumeCamera()
    }

    fun onPause() {
        if (mCanControlCamera)
            client.pauseCamera()
    }

    fun notifyGotCameraPermissions() {
        if (mCanControlCamera)
            client.notifyGotCameraPermissions()
    }

    /**
     * If five paths already exist, it reports them and pauses instead of registering the listener;
     * with no camera it returns without calling onStartCapture.
     */
    fun startCapture() {
        Logger.d("Number of picture ${imagePathList.size}")
        if (isEnoughImage()) {
            //All needed pictures have been taken
            onEnough?.invoke(imagePathList)
            onPause()
        } else {
            if (!client.cameraSetting.hasCamera) {
                Logger.d("Camera is not available")
                return
            }

            onStartCapture.invoke()
            // BanubaCapture.addListener ignores a listener that is already present, so calling
            // this again does not double the frames.
            client.banuBaCapture.addListener(mCapturer)
        }
    }

    /**
     * Copies Y unchanged and interleaves V then U. Example: width 4, height 2 gives size 8,
     * quarter 2 and V at offset 10, so output[8]=input[10], output[9]=input[8],
     * output[10]=input[11] and output[11]=input[9]. The output has the input's length, and bytes
     * past size+2*quarter stay zero.
     */
    private fun convertI420toNV21(input: ByteArray, width: Int, height: Int): ByteArray {
        val output = ByteArray(input.size)
        val size = width * height
        val quarter = size / 4
        val vPlaneOffset = size + quarter //according to the yuv format
        System.arraycopy(
            input,
            0,
            output,
            0,
            size
        ) //Note the copied Y positions unchanged.
        var i = 0
        while (i < quarter) {
            output[size + i * 2] = input[vPlaneOffset + i] // cr
            output[size + i * 2 + 1] = input[size + i] // cb
            ++i
        }
        return output
    }

    /**
     * onStopCapture runs before the listener is removed, and exceptions from either call are
     * swallowed.
     */
    fun stopCapture() {
        try {
            onStopCapture.invoke(imagePathList)
            client.banuBaCapture.removeListener(mCapturer)
        } catch (_: Exception) {
        }
    }

    /**
     * Five is also the limit hard-coded in processVideoFrame.
     */
    private fun isEnoughImage(): Boolean {
        return imagePathList.size >= 5//Number of images needed
    }

    private fun processVideoFrame(videoFrame: VideoFrame, isNV21: Boolean) {
        if (mActivity.isFinishing) return
        val millis = System.currentTimeMillis()
        // Example: a frame saved at t=1000 sets the gate to 2000, so a frame at 1500 is skipped
        // and one at 2001 is accepted. Tasks still running can finish after the list reaches five.
        if (mCurrentMillis < millis && imagePathList.size < 5) {
            mCurrentMillis = System.currentTimeMillis() + 1000//Capture each second
            Logger.d("Start to convert VideoFrame to Image")

            val onCompress = object : VideoFrameCompressAsyncTask.OnByteArrayCompressListener {
                override fun onByteArrayCompressFinished(file: File?) {
                    // The first check stops late-finishing tasks from growing the list past five,
                    // and a null file adds nothing.
                    if (!isEnoughImage()) {
                        file?.let { imagePathList.add(it.absolutePath) }
                    }
                    if (isEnoughImage()) {//All needed pictures have been taken
                        onEnough?.invoke(imagePathList)
                        onPause()
                        stopCapture()
                    }
                }
            }
            // Runs on the shared thread pool, so several compressions may overlap and finish out
            // of order.
            VideoFrameCompressAsyncTask(
                mActivity.application,
                isNV21,
                videoFrame,
                50,
                350f,
                onCompress
            ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }
    }

}
