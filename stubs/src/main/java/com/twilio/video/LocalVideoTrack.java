/*
 * Stand-in for Twilio Video's LocalVideoTrack (com.twilio.video): created on a capturer, which it
 * starts with the largest supported format within the constraints and stops on release; keeps its
 * renderers.
 */
package com.twilio.video;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LocalVideoTrack {
    private final VideoCapturer capturer;
    private final List<VideoRenderer> renderers = new ArrayList<>();
    private volatile boolean enabled;
    private boolean released;

    /**
     * Ignores the capturer's callbacks, so renderers are kept but never given a frame, unlike
     * Twilio, which renders captured frames to each added renderer.
     */
    private final VideoCapturer.Listener sink = new VideoCapturer.Listener() {
        @Override
        public void onCapturerStarted(boolean success) {
        }

        @Override
        public void onFrameCaptured(VideoFrame videoFrame) {
        }
    };

    private LocalVideoTrack(VideoCapturer capturer, boolean enabled) {
        this.capturer = capturer;
        this.enabled = enabled;
    }

    public static LocalVideoTrack create(Context context, boolean enabled, VideoCapturer videoCapturer) {
        return create(context, enabled, videoCapturer, null);
    }

    public static LocalVideoTrack create(Context context, boolean enabled, VideoCapturer videoCapturer,
                                         VideoConstraints videoConstraints) {
        VideoDimensions max = videoConstraints != null ? videoConstraints.maxVideoDimensions : null;
        VideoFormat format = null;
        boolean formatFits = false;
        for (VideoFormat candidate : videoCapturer.getSupportedFormats()) {
            VideoDimensions d = candidate.dimensions;
            boolean fits = max == null || (d.width <= max.width && d.height <= max.height);
            if (format == null || (fits && (!formatFits
                    || d.width * d.height > format.dimensions.width * format.dimensions.height))) {
                format = candidate;
                formatFits = fits;
            }
        }
        if (format == null) return null;
        LocalVideoTrack track = new LocalVideoTrack(videoCapturer, enabled);
        videoCapturer.startCapture(format, track.sink);
        return track;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void enable(boolean enabled) {
        this.enabled = enabled;
    }

    public synchronized void addRenderer(VideoRenderer videoRenderer) {
        if (!renderers.contains(videoRenderer)) renderers.add(videoRenderer);
    }

    public synchronized void removeRenderer(VideoRenderer videoRenderer) {
        renderers.remove(videoRenderer);
    }

    public synchronized List<VideoRenderer> getRenderers() {
        return new ArrayList<>(renderers);
    }

    public synchronized void release() {
        if (released) return;
        released = true;
        enabled = false;
        renderers.clear();
        capturer.stopCapture();
    }
}
