/*
 * Stand-in for Twilio Video's VideoFrame (com.twilio.video): an image buffer with its dimensions,
 * orientation and timestamp. The private webRtcVideoFrame is what the app reads by reflection.
 */
package com.twilio.video;

public class VideoFrame {
    public final byte[] imageBuffer;
    public final VideoDimensions dimensions;
    public final RotationAngle orientation;
    public final long timestamp;
    private final tvi.webrtc.VideoFrame webRtcVideoFrame;

    public VideoFrame(byte[] imageBuffer, VideoDimensions dimensions, RotationAngle orientation, long timestamp) {
        this.imageBuffer = imageBuffer;
        this.dimensions = dimensions;
        this.orientation = orientation;
        this.timestamp = timestamp;
        this.webRtcVideoFrame = null;
    }

    public enum RotationAngle {
        ROTATION_0(0),
        ROTATION_90(90),
        ROTATION_180(180),
        ROTATION_270(270);

        private final int value;

        RotationAngle(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static RotationAngle fromInt(int value) {
            for (RotationAngle angle : values()) {
                if (angle.value == value) return angle;
            }
            throw new IllegalArgumentException("Invalid rotation angle: " + value);
        }
    }
}
