/*
 * Plays a looping ringing tone, with optional repeating vibration, and a one-shot disconnect tone
 * from a single-stream SoundPool shared through a lazily created instance. Both sounds load
 * asynchronously during construction. A playRinging call made before loading finishes is recorded
 * in flags and replayed by the load-complete listener. stopRinging ends the loop and the
 * vibration. release frees the pool and clears the instance, so the next getInstance builds a new
 * one.
 */
package com.pririlin.moco360.base.model

import android.content.Context
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import com.pririlin.moco360.R

class AppSoundPool private constructor(context: Context) {
    private val mAudioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private val mVibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

    private var mSoundPool: SoundPool? = null

    private var mLoaded = false
    /**
     * mPlayingCalled and mPendingVibrate hold a deferred playRinging request and its vibrate
     * choice. mPlaying keeps the ringing loop from being started twice.
     */
    private var mPlayingCalled = false
    private var mPendingVibrate = true
    private var mPlaying = false

    private val mActualVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
    private val mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
    /**
     * Volume is fixed at construction as a fraction of the music stream's maximum; for example, 7
     * of 15 gives about 0.47. Later changes to the device volume are not read again.
     */
    private val mVolume = mActualVolume / mMaxVolume.toFloat()
    private var mRingingStreamId = 0

    private val mRingingSoundId: Int
    private val mDisconnectSoundId: Int

    init {
        mSoundPool = if (Build.VERSION.SDK_INT >= 21) {
            SoundPool.Builder().setMaxStreams(1).build()
        } else {
            SoundPool(1, AudioManager.STREAM_MUSIC, 0)
        }

        // A ringing requested before the sounds were loaded starts once loading completes
        mSoundPool?.setOnLoadCompleteListener { _, _, _ ->
            mLoaded = true
            if (mPlayingCalled) {
                playRinging(mPendingVibrate)
                mPlayingCalled = false
            }
        }

        mRingingSoundId = mSoundPool?.load(context, R.raw.incoming, 1) ?: 0
        mDisconnectSoundId = mSoundPool?.load(context, R.raw.disconnect, 1) ?: 0
    }

    fun playRinging(withVibrate: Boolean = true) {
        if (mLoaded && !mPlaying) {
            // Loop -1 repeats until stopped, and the stream id is kept so stopRinging can stop
            // this exact stream.
            mRingingStreamId = mSoundPool?.play(mRingingSoundId, mVolume, mVolume, 1, -1, 1f) ?: 0

            if (withVibrate) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // VIBRATE waits 0 ms, vibrates 1000 ms and pauses 1000 ms. Repeat index 0
                    // cycles the whole pattern until cancel is called.
                    mVibrator.vibrate(VibrationEffect.createWaveform(VIBRATE, 0))
                } else {
                    mVibrator.vibrate(VIBRATE, 0)
                }
            }
            mPlaying = true
        } else {
            // Reached when the sounds aren't loaded yet or ringing is already active. The request
            // is stored for the load listener, and a stopRinging beforehand clears it.
            mPlayingCalled = true
            mPendingVibrate = withVibrate
        }
    }

    fun stopRinging() {
        mPlayingCalled = false
        if (mPlaying) {
            if (mVibrator.hasVibrator()) mVibrator.cancel()
            mSoundPool?.stop(mRingingStreamId)
            mPlaying = false
        }
    }

    fun playDisconnect() {
        // Plays only while no ringing is active; loop 0 plays the sound once.
        if (mLoaded && !mPlaying) {
            if (mVibrator.hasVibrator()) mVibrator.cancel()
            mSoundPool?.play(mDisconnectSoundId, mVolume, mVolume, 1, 0, 1f)
            mPlaying = false
        }
    }

    /**
     * With the pool set to null, the null-checked calls make later play or stop calls on this
     * object do nothing. Callers need a fresh getInstance.
     */
    fun release() {
        mSoundPool?.unload(mRingingSoundId)
        mSoundPool?.unload(mDisconnectSoundId)
        mSoundPool?.release()
        mSoundPool = null
        if (mVibrator.hasVibrator()) mVibrator.cancel()
        instance = null
    }

    companion object {
        @Volatile
        private var instance: AppSoundPool? = null
        private val VIBRATE = longArrayOf(0, 1000, 1000)

        fun getInstance(context: Context): AppSoundPool {
            return instance ?: synchronized(this){
                instance ?: AppSoundPool(context.applicationContext).also { instance = it }
            }
        }
    }
}
