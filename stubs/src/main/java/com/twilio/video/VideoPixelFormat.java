/* Stand-in for Twilio Video's VideoPixelFormat (com.twilio.video). */
package com.twilio.video;

public enum VideoPixelFormat {
    NV21,
    RGBA_8888
}
