/*
 * Available RTC client kinds; Twilio is the only entry.
 */
package com.pririlin.moco360.rtc

enum class RtcClientType {
    Twilio
}
