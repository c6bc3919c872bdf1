/* Stand-in for Twilio Video's VideoConstraints (com.twilio.video). */
package com.twilio.video;

public class VideoConstraints {
    final int minFps;
    final int maxFps;
    final VideoDimensions maxVideoDimensions;

    private VideoConstraints(Builder builder) {
        minFps = builder.minFps;
        maxFps = builder.maxFps;
        maxVideoDimensions = builder.maxVideoDimensions;
    }

    public static class Builder {
        private int minFps;
        private int maxFps;
        private VideoDimensions maxVideoDimensions;

        public Builder minFps(int minFps) {
            this.minFps = minFps;
            return this;
        }

        public Builder maxFps(int maxFps) {
            this.maxFps = maxFps;
            return this;
        }

        public Builder maxVideoDimensions(VideoDimensions maxVideoDimensions) {
            this.maxVideoDimensions = maxVideoDimensions;
            return this;
        }

        public VideoConstraints build() {
            return new VideoConstraints(this);
        }
    }
}
