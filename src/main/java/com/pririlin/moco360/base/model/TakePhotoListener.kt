/*
 * Declares how listeners for Twilio VideoCapturer events are added and removed.
 */
package com.pririlin.moco360.base.model

import com.twilio.video.VideoCapturer

interface TakePhotoListener {
    fun addTakePhotoListener(listener: VideoCapturer.Listener)

    fun removeTakePhotoListener(listener: VideoCapturer.Listener)
}
