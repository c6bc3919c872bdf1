/*
 * Base client that keeps the shared capturer's paused or resumed state in step with the latest
 * request, and mutes the microphone while the app is in the background. resumeCamera and
 * pauseCamera add the requested state to mCameraState and post a message to a main-looper handler.
 * The handler starts a GlobalScope coroutine that stops or resumes the capturer under
 * mBridgeCapturerLock, publishes the result to cameraStateChange, and then calls
 * checkCameraLastState. mIsChangingBanubaCameraState lets only one transition run at a time.
 * Requests that arrive during a transition stay in mCameraState and are applied by
 * checkCameraLastState afterwards.
 */
package com.pririlin.moco360.rtc

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.lifecycle.MutableLiveData
import com.pririlin.moco360.base.model.BanubaCapture
import com.pririlin.moco360.base.model.BridgeCapturer
import com.pririlin.moco360.base.model.Logger
import com.pririlin.moco360.base.model.TakePhotoListener
import com.twilio.video.VideoCapturer
import java.lang.ref.WeakReference
import java.util.Vector
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

abstract class RtcClient(val mContext: Context) : RtcClientActions {
    val mLock: Any = Any()
    protected val mBridgeCapturerLock: Any = Any()
    protected val mCapturerLock: Any = Any()
    /**
     * Requested states, CAMERA_OPEN or CAMERA_CLOSE, in arrival order. Only the last element is
     * read after a transition, and the whole vector is then cleared.
     */
    internal val mCameraState = Vector<Int>()
    val mFrameRate: ArrayList<Int> by lazy { ArrayList<Int>() }
    var bridgeCapturer: BridgeCapturer? = null
    val banuBaCapture = BanubaCapture()

    var cameraSetting: CameraSetting = CameraSetting()
    val cameraStateChange: MutableLiveData<Boolean> = MutableLiveData()
    /*============================================ For Frame rate calculation ============================================*/
    protected var mJobCheckFrameRate: Job? = null
    /**
     * Mean of the samples in mFrameRate, so 30, 28 and 29 give 29.0. With no samples this is 0f/0,
     * which gives NaN and does not throw.
     */
    val frameRate: Float
        get() = (mFrameRate.sum()).toFloat() / mFrameRate.size
    /*============================================ For Frame rate calculation ends ====================================*/

    // CAMERA SWITCHED LISTENERS
    private val mCameraSwitchCallbacks: ArrayList<WeakReference<OnCameraSwitchedListener>> by lazy { ArrayList<WeakReference<OnCameraSwitchedListener>>() }

    /**
     * Only a weak reference is stored, so a listener can be garbage-collected without being
     * removed. Its cleared entry stays in the list.
     */
    fun addOnCameraSwitchedListener(listener: OnCameraSwitchedListener) {
        mCameraSwitchCallbacks.add(WeakReference(listener))
    }

    fun removeOnCameraSwitchedListener(listener: OnCameraSwitchedListener) {
        // Walks the list backwards so a removal does not shift entries that have not been checked
        // yet. Every entry equal to the listener is dropped, so a listener added twice is removed
        // twice.
        for (i in mCameraSwitchCallbacks.indices.reversed()) {
            val ref = mCameraSwitchCallbacks[i]
            val l = ref.get()
            if (l != null && l == listener) {
                mCameraSwitchCallbacks.remove(ref)
            }
        }
    }

    /**
     * Listeners are called on the caller's thread. Entries whose referent has been collected are
     * skipped.
     */
    fun invokeOnCameraSwitchedListener(facing: Facing) {
        for (ref in mCameraSwitchCallbacks) {
            ref.get()?.onCameraSwitched(facing)
        }
    }
    // END CAMERA SWITCHED LISTENERS

    companion object {
        /**
         * Message codes handled by mRtcClientHandler.
         */
        const val WHAT_TWILIO_RESUME_CAMERA = 5001
        const val WHAT_TWILIO_PAUSE_CAMERA = 5002

        /**
         * Values stored in mCameraState and passed to checkCameraLastState.
         */
        const val CAMERA_CLOSE = 0
        const val CAMERA_OPEN = 1
    }

    /**
     * The flag check and set run on the main thread. The blocking stop or resume call runs off it,
     * in a coroutine.
     */
    protected val mRtcClientHandler = Handler(Looper.getMainLooper(), object: Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            when (msg.what) {
                WHAT_TWILIO_PAUSE_CAMERA -> { // Pause camera
                    val videoCapturer = bridgeCapturer?.videoCapturer
                    // While a transition is running, this message is dropped. The request it came
                    // from is still in mCameraState, so checkCameraLastState applies it later.
                    if (!mIsChangingBanubaCameraState && videoCapturer != null) {
                        mIsChangingBanubaCameraState = true
                        GlobalScope.launch {
                            synchronized(mBridgeCapturerLock) {
                                Logger.d("RtcClient -> stopCapture")
                                videoCapturer.stopCapture()
                                mIsChangingBanubaCameraState = false
                                // postValue is used because this code runs on a background thread.
                                cameraStateChange.postValue(false)

                                // Compares the newest request with the CLOSE state just applied,
                                // and starts a resume if they differ.
                                checkCameraLastState(CAMERA_CLOSE, mCameraState) {
                                    /* ==================================== CAMERA OPTIMIZE ============================================ */
                                    mCameraState.clear()
                                    /* ==================================== CAMERA OPTIMIZE ENDS ======================================= */
                                }
                            }
                        }
                    }
                    return true
                }
                WHAT_TWILIO_RESUME_CAMERA -> {
                    val capturer = bridgeCapturer
                    // Same single-transition guard as the pause branch.
                    if (!mIsChangingBanubaCameraState && capturer != null) {
                        mIsChangingBanubaCameraState = true
                        GlobalScope.launch {
                            synchronized(mBridgeCapturerLock) {
                                Logger.d("RtcClient -> onResume")
                                capturer.resumeCapture()
                                mIsChangingBanubaCameraState = false
                                cameraStateChange.postValue(true)

                                // Same reconciliation as after a pause, here against OPEN.
                                checkCameraLastState(CAMERA_OPEN, mCameraState) {
                                    /* ==================================== CAMERA OPTIMIZE ============================================ */
                                    mCameraState.clear()
                                    /* ==================================== CAMERA OPTIMIZE ENDS ======================================= */
                                }
                            }
                        }
                    }
                    return true
                }
                else -> {
                    return false
                }
            }
        }
    })

    /* ==================================== CAMERA OPTIMIZE ============================================ */
    internal fun checkCameraLastState(
        stateForCheck: Int,
        stateVector: Vector<Int>,
        callback: () -> Unit
    ) {
        // In the background the vector is cleared regardless of its contents. A resume that has
        // just finished is undone with pauseCamera, so the camera stays closed while backgrounded.
        if (mIsAppInBackground) {
            callback()

            if (stateForCheck == CAMERA_OPEN) {
                pauseCamera()
            }

            Logger.d("RtcClient -> App is in background")
            return
        }

        // Example: a pause finishes while the vector holds [CLOSE, OPEN]. The last element is
        // OPEN, which differs from CLOSE, so the vector is cleared and resumeCamera starts a new
        // transition. If the last element matches, the vector is only cleared. If the vector is
        // empty, nothing runs, not even the callback.
        if (stateVector.isNotEmpty()) {
            val lastState = stateVector.get(stateVector.size - 1)
            callback()

            if (lastState != stateForCheck) {
                Logger.d("RtcClient -> mCameraState $stateVector, isOpen: ${lastState == CAMERA_OPEN}")
                when (lastState) {
                    CAMERA_OPEN -> {
                        resumeCamera()
                    }
                    CAMERA_CLOSE -> {
                        pauseCamera()
                    }
                }
            }
        }
    }

    override fun resumeCamera() {
        synchronized(mCapturerLock) {
            mCameraState.addElement(CAMERA_OPEN)
            // Removing first collapses repeated requests of the same kind into one pending
            // message. A pending message of the opposite kind is left in place.
            mRtcClientHandler.removeMessages(WHAT_TWILIO_RESUME_CAMERA)
            mRtcClientHandler.sendEmptyMessage(WHAT_TWILIO_RESUME_CAMERA)
        }
    }

    override fun pauseCamera() {
        synchronized(mCapturerLock) {
            mCameraState.addElement(CAMERA_CLOSE)
            mRtcClientHandler.removeMessages(WHAT_TWILIO_PAUSE_CAMERA)
            mRtcClientHandler.sendEmptyMessage(WHAT_TWILIO_PAUSE_CAMERA)
        }
    }

    /* ==================================== CAMERA OPTIMIZE ENDS ======================================= */

    /* BANUBA */

    internal var mIsChangingBanubaCameraState = false

    /* BANUBA ENDS */

    protected var mIsReleasing = false
    protected var mLastMicMute = false
    /**
     * Read by checkCameraLastState. Set by onAppForeground and onAppBackground.
     */
    private var mIsAppInBackground = false

    override fun enableCaptureFrame() {
        banuBaCapture.setEnableCaptureFrameForRtcClient(true)
    }

    override fun disableCaptureFrame() {
        banuBaCapture.setEnableCaptureFrameForRtcClient(false)
    }

    override fun notifyGotCameraPermissions() {
        // Starts with the front camera and no-op callbacks.
        initialize(Facing.FRONT, { }, { })
    }

    @Synchronized
    fun switchCamera() {
        val capturer = bridgeCapturer
        if (capturer != null) {
            GlobalScope.launch {
                synchronized(mBridgeCapturerLock) {
                    Logger.d("RtcClient -> switchCamera")
                    capturer.switchCamera()
                }
            }
        }
    }

    /**
     * Does nothing unless the current capturer implements TakePhotoListener.
     */
    fun addTakePhotoListener(listener: VideoCapturer.Listener) {
        (bridgeCapturer as? TakePhotoListener)?.addTakePhotoListener(listener)
    }

    fun removeTakePhotoListener(listener: VideoCapturer.Listener) {
        (bridgeCapturer as? TakePhotoListener)?.removeTakePhotoListener(listener)
    }

    /**
     * Reapplies the mute setting that onAppBackground kept in mLastMicMute.
     */
    fun onAppForeground() {
        this.mIsAppInBackground = false
        setMicrophoneMute(mLastMicMute, {

        })
    }

    /**
     * The current mute flag is copied before the microphone is forced mute. The callback then
     * writes the copy back into mLastMicMute, so onAppForeground restores the setting from before
     * the app went to the background.
     */
    fun onAppBackground() {
        Logger.d("RtcClient -> mLastMicMute: $mLastMicMute")
        this.mIsAppInBackground = true
        val lastMicMute = mLastMicMute
        setMicrophoneMute(true) {
            mLastMicMute = lastMicMute
            Logger.d("RtcClient -> Callback -> mLastMicMute: $mLastMicMute")
        }
    }

    interface OnCameraSwitchedListener {
        fun onCameraSwitched(newCameraFacing: Facing)
    }

    /**
     * Readable from outside, but only this class can change it.
     */
    var lastSelectedEffectId: Long = 0L
        private set
}
