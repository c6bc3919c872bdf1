/* Stand-in for Twilio Video's LocalVideoTrackStats (com.twilio.video). */
package com.twilio.video;

public class LocalVideoTrackStats {
    public final int frameRate;

    LocalVideoTrackStats(int frameRate) {
        this.frameRate = frameRate;
    }
}
