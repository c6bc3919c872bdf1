package com.pririlin.moco360.rtc

import com.google.gson.annotations.SerializedName
import com.twilio.video.Room

/**
 * Information about an RTC channel, built from a Twilio Room.
 */
class RtcChannelInfo(

    /**
     * Channel SID
     */
    @SerializedName("sid")
    val sid: String

) {
    companion object {
        /**
         * To make a channel from a Twilio Room
         */
        fun from(r: Room): RtcChannelInfo {
            // Only the Room's sid is copied. It serializes under the key "sid".
            return RtcChannelInfo(r.sid)
        }
    }
}
