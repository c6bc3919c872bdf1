/*
 * Stand-in for Twilio Video's Camera2Capturer (com.twilio.video): a camera named by its id that
 * opens and switches, but produces no frames. isSupported answers false: the stand-in phone's
 * cameras are reached through CameraCapturer.
 */
package com.twilio.video;

import android.content.Context;

import java.util.List;

public class Camera2Capturer implements VideoCapturer {
    private final Listener listener;
    private volatile String cameraId;

    public Camera2Capturer(Context context, String cameraId, Listener listener) {
        this.cameraId = cameraId;
        this.listener = listener;
    }

    public static boolean isSupported(Context context) {
        return false;
    }

    public String getCameraId() {
        return cameraId;
    }

    public void switchCamera(String newCameraId) {
        cameraId = newCameraId;
        if (listener != null) Room.post(() -> listener.onCameraSwitched(newCameraId));
    }

    @Override
    public List<VideoFormat> getSupportedFormats() {
        return CameraCapturer.cameraFormats();
    }

    @Override
    public boolean isScreencast() {
        return false;
    }

    @Override
    public void startCapture(VideoFormat captureFormat, VideoCapturer.Listener capturerListener) {
        // Reports success for any format without opening a camera, and stopCapture below does
        // nothing, unlike Twilio, which opens and closes the device camera.
        Room.post(() -> capturerListener.onCapturerStarted(true));
    }

    @Override
    public void stopCapture() {
    }

    public interface Listener {
        void onFirstFrameAvailable();

        void onCameraSwitched(String newCameraId);

        void onError(Camera2Capturer.Exception camera2CapturerException);
    }

    public static class Exception extends java.lang.Exception {
        public Exception(String message) {
            super(message);
        }
    }
}
