/*
 * Acts as a Twilio VideoCapturer that opens no camera of its own and instead fans out whatever
 * started events and frames are pushed into it. The Twilio listener is stored by startCapture and
 * cleared by stopCapture. It receives frames only while setEnableCaptureFrameForRtcClient(true) is
 * in effect. Extra listeners, added directly or through the TakePhotoListener methods, are held
 * weakly under mLock and get every event. onCapturerStarted records the status, so listeners added
 * later are told about the start at once.
 */
package com.pririlin.moco360.base.model

import com.twilio.video.VideoCapturer
import com.twilio.video.VideoDimensions
import com.twilio.video.VideoFormat
import com.twilio.video.VideoFrame
import com.twilio.video.VideoPixelFormat
import java.lang.ref.WeakReference

open class BanubaCapture : VideoCapturer, TakePhotoListener {
    var isCameraOpen: Boolean = false
        private set
    private var mIsEnabledCaptureFrameForRtcClient: Boolean = false
    private var mIsStartedCapturer: Boolean = false

    @Synchronized
    fun setEnableCaptureFrameForRtcClient(isEnabled: Boolean) {
        mIsEnabledCaptureFrameForRtcClient = isEnabled
        Logger.d("BanubaCapture -> setEnableCaptureFrameForRtcClient -> $isEnabled")
    }

    /**
     * Only stores the listener and ignores the format; frames reach it only through
     * onFrameCaptured.
     */
    override fun startCapture(captureFormat: VideoFormat, capturerListener: VideoCapturer.Listener) {
        Logger.d("BanubaCapture -> Twilio -> startCapture")
        mTwilioVideoCapture = capturerListener
    }

    override fun stopCapture() {
        Logger.d("BanubaCapture -> Twilio -> stopCapture")
        mTwilioVideoCapture = null
    }

    override fun isScreencast(): Boolean {
        return true
    }

    /**
     * Offers three sizes, all at 30 fps in RGBA_8888.
     */
    override fun getSupportedFormats(): MutableList<VideoFormat> {
        val videoFormatList = ArrayList<VideoFormat>()
        videoFormatList.add(
            VideoFormat(
                VideoDimensions.WVGA_VIDEO_DIMENSIONS,
                30,
                VideoPixelFormat.RGBA_8888
            )
        )
        videoFormatList.add(
            VideoFormat(
                VideoDimensions.HD_540P_VIDEO_DIMENSIONS,
                30,
                VideoPixelFormat.RGBA_8888
            )
        )
        videoFormatList.add(
            VideoFormat(
                VideoDimensions.HD_720P_VIDEO_DIMENSIONS,
                30,
                VideoPixelFormat.RGBA_8888
            )
        )
        return videoFormatList
    }

    private var mTwilioVideoCapture: VideoCapturer.Listener? = null
    private val mLock = Any()
    /**
     * Weak references do not keep listeners alive; a collected entry returns null and is skipped,
     * but it stays in the list.
     */
    private val mListenerList: ArrayList<WeakReference<VideoCapturer.Listener>> = ArrayList()

    override fun addTakePhotoListener(listener: VideoCapturer.Listener) {
        addListener(listener)
    }

    override fun removeTakePhotoListener(listener: VideoCapturer.Listener) {
        removeListener(listener)
    }

    /**
     * Duplicates are detected by equality. If capture has already started, the new listener gets
     * onCapturerStarted(true) before it is stored.
     */
    fun addListener(capturerListener: VideoCapturer.Listener) {
        synchronized(mLock) {
            mListenerList.forEach {
                val temp = it.get()
                if (temp != null && temp == capturerListener) {
                    return
                }
            }
            if (mIsStartedCapturer) capturerListener.onCapturerStarted(true)
            mListenerList.add(WeakReference(capturerListener))
        }
    }

    fun removeListener(capturerListener: VideoCapturer.Listener) {
        synchronized(mLock) {
            // Walks backwards so that removals do not shift entries still to be visited, and
            // removes every match.
            for (i in mListenerList.size - 1 downTo 0) {
                val item = mListenerList[i]
                val temp = item.get()
                if (temp != null && temp == capturerListener) {
                    mListenerList.remove(item)
                }
            }
        }
    }

    /**
     * The Twilio listener is told first, then the registered listeners, and only then is the
     * status stored for later additions.
     */
    fun onCapturerStarted(success: Boolean) {
        mTwilioVideoCapture?.onCapturerStarted(success)
        synchronized(mLock) {
            for (i in mListenerList) {
                val listener = i.get()
                listener?.onCapturerStarted(success)
            }
        }
        mIsStartedCapturer = success
    }

    /**
     * The Twilio listener's copy depends on the enable flag, while registered listeners get every
     * frame.
     */
    fun onFrameCaptured(videoFrame: VideoFrame) {
        if (mIsEnabledCaptureFrameForRtcClient)
            mTwilioVideoCapture?.onFrameCaptured(videoFrame)
        synchronized(mLock) {
            for (i in mListenerList) {
                val listener = i.get()
                listener?.onFrameCaptured(videoFrame)
            }
        }
    }
}
