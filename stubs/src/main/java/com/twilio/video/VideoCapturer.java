/* Stand-in for Twilio Video's VideoCapturer (com.twilio.video): the interface a track's frame source implements. */
package com.twilio.video;

import java.util.List;

public interface VideoCapturer {
    List<VideoFormat> getSupportedFormats();

    boolean isScreencast();

    void startCapture(VideoFormat captureFormat, Listener capturerListener);

    void stopCapture();

    interface Listener {
        void onCapturerStarted(boolean success);

        void onFrameCaptured(VideoFrame videoFrame);
    }
}
