/*
 * Creates, reuses and releases the local Twilio video, audio and data tracks behind one
 * process-wide client, and samples the outgoing video frame rate. createInternal and
 * releaseLocalTrack each run their work on a new thread inside synchronized(mLock), so creation
 * and release never overlap. A BridgeCapturer feeds camera frames into the video track, and its
 * callbacks report camera state and switches back through onCameraSwitched. The frame-rate sampler
 * polls stats from the Room held in cacheChannel once a second on a coroutine that
 * start/stopCheckFrameRate restart or cancel.
 */
package com.pririlin.moco360.rtc.twilio

import android.content.Context
import com.pririlin.moco360.base.model.BridgeCapturer
import com.pririlin.moco360.base.model.BroadcastUtil
import com.pririlin.moco360.base.model.Logger
import com.pririlin.moco360.base.model.RemoteConfig
import com.pririlin.moco360.rtc.Facing
import com.pririlin.moco360.rtc.RtcClient
import com.pririlin.moco360.rtc.RtcClientActions
import com.pririlin.moco360.rtc.RtcError
import com.twilio.video.CameraCapturer
import com.twilio.video.LocalAudioTrack
import com.twilio.video.LocalDataTrack
import com.twilio.video.LocalVideoTrack
import com.twilio.video.RemoteParticipant
import com.twilio.video.Room
import com.twilio.video.VideoConstraints
import com.twilio.video.VideoDimensions
import com.twilio.video.VideoView
import java.lang.ref.WeakReference
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class TwilioClient private constructor(context: Context) : RtcClient(context),
    RtcClientActions {

    companion object {
        @Volatile
        private var INSTANCE: TwilioClient? = null

        fun getInstance(context: Context) =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: TwilioClient(context.applicationContext).also { INSTANCE = it }
            }
    }

    /**
     * Null until createInternal creates it and set back to null by releaseLocalTrack; the audio
     * and data tracks below follow the same lifecycle.
     */
    var localVideoTrack: LocalVideoTrack? = null
    var localAudioTrack: LocalAudioTrack? = null
    var localDataTrack: LocalDataTrack? = null

    private var mCacheChannel: WeakReference<Room>? = null

    var cacheChannel: Room?
        get() {
            return mCacheChannel?.get()
        }
        @Synchronized set(channel) {
            // A weak reference keeps this singleton from holding a Room alive; cacheChannel returns
            // null once the Room is collected.
            mCacheChannel = if (channel == null) null else WeakReference(channel)
        }

    /**
     * Maps the app's Facing onto the Twilio camera source, for example BACK to BACK_CAMERA.
     */
    internal fun getCameraSource(facing: Facing) = when (facing) {
        Facing.FRONT -> CameraCapturer.CameraSource.FRONT_CAMERA
        Facing.BACK -> CameraCapturer.CameraSource.BACK_CAMERA
    }

    /**
     * Prefers the front camera and falls back to the back one; createInternal catches the
     * exception thrown when neither is available.
     */
    internal fun getDefaultFacing() = when {
        CameraCapturer.isSourceAvailable(CameraCapturer.CameraSource.FRONT_CAMERA) ->
            Facing.FRONT
        CameraCapturer.isSourceAvailable(CameraCapturer.CameraSource.BACK_CAMERA) ->
            Facing.BACK
        else -> throw IllegalArgumentException("There is not camera in this device")
    }

    /**
     * Groups the three local tracks that a successful createInternal hands out; remoteParticipant
     * starts null and is not set in this file.
     */
    class TwilioEngine(
        val localVideoTrack: LocalVideoTrack,
        val localAudioTrack: LocalAudioTrack,
        val localDataTrack: LocalDataTrack
    ) {
        var remoteParticipant: RemoteParticipant? = null
    }

    /**
     * Replaced with a new engine on every successful createInternal, whether the tracks were just
     * built or reused.
     */
    var twilioEngine: TwilioEngine? = null
    protected val mVideoViewList = ArrayList<WeakReference<com.twilio.video.Video>>()

    /**
     * Returns the already started worker thread, and onSuccess or onError is called on that thread
     * while mLock is held.
     */
    private fun createInternal(
        _facing: Facing,
        onSuccess: () -> Unit,
        onError: (RtcError) -> Unit
    ): Thread {

        return Thread(Runnable {
            synchronized(mLock) {

                // Uses the requested facing if that camera exists; otherwise takes the default, or
                // reports error code 2 and returns without touching the tracks when the device has
                // no camera.
                val facing = when {
                    CameraCapturer.isSourceAvailable(getCameraSource(_facing)) -> _facing
                    else -> {
                        try {
                            getDefaultFacing()
                        } catch (e: IllegalArgumentException) {
                            onError(RtcError(2, e))
                            return@Runnable
                        }
                    }
                }

                // A new capturer is built if any track is missing, but only the missing tracks are
                // created, so surviving ones are kept.
                if (localVideoTrack == null
                    || localAudioTrack == null
                    || localDataTrack == null
                ) {

                    bridgeCapturer = BridgeCapturer(
                        mContext,
                        facing,
                        object : CameraCapturerCompatListener {
                            override fun onError(ex: Exception) {
                                cameraStateChange.postValue(false)
                                onError(RtcError(2, ex))
                            }

                            override fun onFirstFrameAvailable() {
                                cameraStateChange.postValue(true)
                            }

                            override fun onCameraSwitched(isCamera2: Boolean, newCameraId: String?, cameraSource: CameraCapturer.CameraSource?) {
                                Logger.d("TwilioClient -> BridgeCapturer -> camera switched, isCamera2: $isCamera2, cameraSource: $cameraSource")
                                // A switch without a camera source is only logged; every source
                                // other than the front camera counts as BACK.
                                cameraSource ?: return
                                val f = when (cameraSource) {
                                    CameraCapturer.CameraSource.FRONT_CAMERA -> Facing.FRONT
                                    else -> Facing.BACK
                                }
                                this@TwilioClient.onCameraSwitched(f)
                            }
                        },
                        banuBaCapture
                    )

                    try {

                        try {
                            // The video track is capped at 720p and asks for 15 to 30 fps.
                            if (localVideoTrack == null) {
                                localVideoTrack = LocalVideoTrack.create(
                                    mContext,
                                    true,
                                    bridgeCapturer!!.videoCapturer!!,
                                    VideoConstraints.Builder()
                                        .minFps(15)
                                        .maxFps(30)
                                        .maxVideoDimensions(VideoDimensions.HD_720P_VIDEO_DIMENSIONS)
                                        .build()
                                )
                            }

                            if (localAudioTrack == null) {
                                localAudioTrack = LocalAudioTrack.create(mContext, true)
                            }
                            if (localDataTrack == null) {
                                localDataTrack = LocalDataTrack.create(mContext)
                            }

                            // Each track is non-null here because any missing one was created just
                            // above.
                            twilioEngine = TwilioEngine(localVideoTrack!!, localAudioTrack!!, localDataTrack!!)

                            onSuccess()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            // releaseLocalTrack starts a thread that waits for mLock, so the
                            // release happens only after this block exits.
                            releaseLocalTrack()
                            onError(RtcError(6, e))
                        }
                    } finally {
                        // Because release is deferred, the broadcast is still sent after a failure
                        // whenever a video track was created; any exception from the broadcast is
                        // swallowed.
                        try {
                            if (localVideoTrack != null) {
                                BroadcastUtil.sendBroadcast(mContext, "RECEIVER_LOCAL_TRACK_CREATED")
                            }
                        } catch (ignored: Exception) {
                        }
                    }
                } else {
                    // With the tracks reused, the camera is switched only when the resolved facing
                    // differs from the stored one and no Room is cached.
                    if (facing != cameraSetting.cameraSource && cacheChannel == null) {
                        switchCamera()
                    }

                    twilioEngine = TwilioEngine(localVideoTrack!!, localAudioTrack!!, localDataTrack!!)
                    onSuccess()
                }
            }
        }).apply { start() }
    }

    /**
     * Reports false when there is no audio track; otherwise muted means the track is disabled.
     */
    override fun isMicrophoneMute(): Boolean {
        return if (localAudioTrack != null) {
            !localAudioTrack!!.isEnabled
        } else {
            return false
        }
    }

    override fun initialize(
        facing: Facing,
        onSuccess: () -> Unit,
        onError: (RtcError) -> Unit
    ): Thread {
        // The creation thread is started with cameraSetting.cameraSource as the requested facing.
        return createInternal(
            cameraSetting.cameraSource,
            onSuccess,
            onError
        )
    }

    /**
     * Records the new facing and notifies listeners under mLock, the same lock that creation and
     * release use.
     */
    override fun onCameraSwitched(facing: Facing) {
        synchronized(mLock) {
            cameraSetting.cameraSource = facing
            invokeOnCameraSwitchedListener(facing)

            // Only when effects are off are VideoView renderers mirrored, true for the front
            // camera and false for the back.
            if (!RemoteConfig.isEffectEnable) {
                var isMirror = false
                if (facing == Facing.FRONT) {
                    isMirror = true
                }
                localVideoTrack?.renderers?.forEach {
                    if (it is VideoView) {
                        it.setMirror(isMirror)
                    }
                }
            }
        }
    }

    /**
     * Without an audio track nothing changes and the callback is never invoked.
     */
    override fun setMicrophoneMute(isMicrophoneMute: Boolean, callback: (Boolean) -> Unit) {
        localAudioTrack?.run {
            enable(!isMicrophoneMute)
            mLastMicMute = isMicrophoneMute
            Logger.d("TwilioClient -> setMicrophoneMute: ${!isEnabled}")

            callback(isMicrophoneMute)
        }
    }

    /**
     * Runs on its own thread and blocks on mLock, so a release requested during creation waits
     * until that creation finishes.
     */
    internal fun releaseLocalTrack() {
        Thread(Runnable {
            synchronized(mLock) {
                mIsReleasing = true
                localVideoTrack?.release()
                localVideoTrack = null
                localAudioTrack?.release()
                localAudioTrack = null
                localDataTrack?.release()
                localDataTrack = null

                mVideoViewList.clear()
                mIsReleasing = false
            }
        }).start()
    }

    private fun checkFrameRateInternal() {
        // Stops after 180 positive samples, when the cached Room is gone or when the job is
        // cancelled; with one qualifying report a second, that is about three minutes.
        mJobCheckFrameRate = GlobalScope.launch {
            while (mFrameRate.size < 180) {
                // Reads the weak reference once per pass, so a collected Room ends the loop
                // instead of failing later.
                val cacheChannel = cacheChannel ?: break
                if (isActive.not()) break
                // Results arrive in a callback, so a sample may be added after this pass has moved
                // on to the delay.
                cacheChannel.getStats {
                    it.forEach {
                        if (it.localVideoTrackStats.isNotEmpty()) {
                            val currentFrameRate =
                                it.localVideoTrackStats[0].frameRate

                            if (currentFrameRate > 0) {
                                mFrameRate.add(currentFrameRate)
                            }
                        }

                    }
                }
                delay(1000L)
            }
        }
    }

    /**
     * Cancels any running sampler and clears old samples before starting, so only one job writes
     * to mFrameRate.
     */
    @Synchronized
    override fun startCheckFrameRate() {
        mJobCheckFrameRate?.cancel()
        mFrameRate.clear()
        checkFrameRateInternal()
    }

    /**
     * Cancelling keeps the samples gathered so far; only startCheckFrameRate clears them.
     */
    @Synchronized
    override fun stopCheckFrameRate() {
        mJobCheckFrameRate?.cancel()
        mJobCheckFrameRate = null
    }
}
