/*
 * Chooses the RTC client through a type held in the companion object. The type is shared across
 * the process and starts as Twilio. Because RtcClientType has a single entry, every call returns
 * the Twilio client.
 */
package com.pririlin.moco360.rtc

import com.pririlin.moco360.base.view.Moco360Application
import com.pririlin.moco360.rtc.twilio.TwilioClient

class RtcClientManager {

    companion object {

        private var mRtcClientType = RtcClientType.Twilio

        fun getRtcClient(): RtcClient {
            return getRtcClient(getRtcClientType())
        }

        private fun getRtcClient(type: RtcClientType): RtcClient {
            return when (type) {
                RtcClientType.Twilio -> TwilioClient.getInstance(Moco360Application.app)
            }
        }

        fun getRtcClientType(): RtcClientType {
            return mRtcClientType
        }

        /**
         * Changes the type that every later getRtcClient() call uses.
         */
        fun setRtcClientTypeTest(type: RtcClientType) {
            mRtcClientType = type
        }

        fun getRtcClientTest(type: RtcClientType): RtcClient {
            return getRtcClient(type)
        }
    }
}
