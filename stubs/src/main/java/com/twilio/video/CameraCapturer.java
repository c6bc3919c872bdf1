/*
 * Stand-in for Twilio Video's CameraCapturer (com.twilio.video): a phone's front and back camera
 * that open and switch, but produce no frames. Callbacks arrive on the main looper.
 */
package com.twilio.video;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class CameraCapturer implements VideoCapturer {
    private final Listener listener;
    private volatile CameraSource cameraSource;

    public CameraCapturer(Context context, CameraSource cameraSource, Listener listener) {
        this.cameraSource = cameraSource;
        this.listener = listener;
    }

    /** The formats of the stand-in phone cameras. */
    static List<VideoFormat> cameraFormats() {
        return Arrays.asList(
                new VideoFormat(VideoDimensions.WVGA_VIDEO_DIMENSIONS, 30, VideoPixelFormat.NV21),
                new VideoFormat(VideoDimensions.HD_540P_VIDEO_DIMENSIONS, 30, VideoPixelFormat.NV21),
                new VideoFormat(VideoDimensions.HD_720P_VIDEO_DIMENSIONS, 30, VideoPixelFormat.NV21));
    }

    public static boolean isSourceAvailable(CameraSource cameraSource) {
        // Fixed true for both sources in this stub, unlike Twilio, which answers whether the
        // device has such a camera.
        return true;
    }

    public CameraSource getCameraSource() {
        return cameraSource;
    }

    public void switchCamera() {
        cameraSource = cameraSource == CameraSource.FRONT_CAMERA ? CameraSource.BACK_CAMERA : CameraSource.FRONT_CAMERA;
        if (listener != null) Room.post(listener::onCameraSwitched);
    }

    @Override
    public List<VideoFormat> getSupportedFormats() {
        return cameraFormats();
    }

    @Override
    public boolean isScreencast() {
        return false;
    }

    @Override
    public void startCapture(VideoFormat captureFormat, VideoCapturer.Listener capturerListener) {
        // Success for any format; no camera is opened.
        Room.post(() -> capturerListener.onCapturerStarted(true));
    }

    @Override
    public void stopCapture() {
    }

    public enum CameraSource {
        FRONT_CAMERA,
        BACK_CAMERA
    }

    public interface Listener {
        void onFirstFrameAvailable();

        void onCameraSwitched();

        void onError(int errorCode);
    }
}
