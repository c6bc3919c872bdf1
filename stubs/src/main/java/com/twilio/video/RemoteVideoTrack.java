/* Stand-in for Twilio Video's RemoteVideoTrack (com.twilio.video): keeps its renderers; no frames arrive. */
package com.twilio.video;

import java.util.ArrayList;
import java.util.List;

public class RemoteVideoTrack {
    private final List<VideoRenderer> renderers = new ArrayList<>();

    RemoteVideoTrack() {
    }

    public synchronized void addRenderer(VideoRenderer videoRenderer) {
        renderers.add(videoRenderer);
    }
}
