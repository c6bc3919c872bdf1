/*
 * Chooses between Twilio's camera2 and camera1 capture APIs and hides the choice behind one
 * object. When Camera2Capturer.isSupported, it records which camera2 ids are front and back facing
 * and pass a format and sensor check, then opens the id matching the requested source; otherwise
 * it wraps the camera1 capturer with the source directly. At most one of the two capturer fields
 * ends up set, and neither is set when no camera2 id matches, in which case the listener receives
 * an error. Callbacks from both Twilio listeners are forwarded to CameraCapturerCompatListener
 * with a flag telling which API produced them.
 */
package com.pririlin.moco360.rtc.twilio;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.util.Pair;

import com.pririlin.moco360.base.model.Logger;
import com.twilio.video.Camera2Capturer;
import com.twilio.video.CameraCapturer;
import com.twilio.video.VideoCapturer;

import tvi.webrtc.Camera2Enumerator;

public class CameraCapturerCompat {
    private static final String TAG = "CameraCapturerCompat";

    /**
     * Exactly one of these is non-null after a successful constructor; usingCamera1 decides the
     * path only by testing camera1Capturer.
     */
    private CustomCameraCapturer camera1Capturer;
    private CustomCamera2Capturer camera2Capturer;
    /**
     * Set only on the camera2 path and read by isCameraIdSupported, so it must be assigned before
     * setCameraPairs runs.
     */
    private CameraManager cameraManager;

    /**
     * Source-to-id table for camera2; if several ids pass for the same facing, the last one
     * enumerated overwrites earlier ones.
     */
    private Pair<CameraCapturer.CameraSource, String> frontCameraPair;
    private Pair<CameraCapturer.CameraSource, String> backCameraPair;

    // Interface of own compat class.
    private CameraCapturerCompatListener mListener;

    public CameraCapturerCompat(Context context,
                                CameraCapturer.CameraSource cameraSource,
                                CameraCapturerCompatListener mListener,
                                CustomCameraCapturerListener customCameraCapturerListener) {

        this.mListener = mListener;

        // The decision is made once here; the object never changes API afterwards.
        if (Camera2Capturer.isSupported(context)) {
            Logger.INSTANCE.d("CameraCapturerCompat -> using camera 2");
            cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);

            // Must precede getCameraId, which only searches the pairs filled here.
            setCameraPairs(context);

            String cameraId = getCameraId(cameraSource);

            // Example: a BACK_CAMERA request on a device whose only passing camera is front facing
            // gives null here; both capturers stay null, so getVideoCapturer returns null and
            // switchCamera does nothing.
            if (cameraId == null) {
                cannotAccessCamera();
                return;
            }

            // Creating the Camera2Capturer with a listener from the Twilio Video API.
            Camera2Capturer.Listener camera2Listener = new Camera2Capturer.Listener() {
                @Override
                public void onFirstFrameAvailable() {
                    mListener.onFirstFrameAvailable();
                }

                @Override
                public void onCameraSwitched(String s) {
                    // true marks the camera2 path; the new source is resolved from the current id
                    // through the pair table.
                    mListener.onCameraSwitched(true, s, getCameraSource());
                }

                @Override
                public void onError(Camera2Capturer.Exception e) {
                    mListener.onError(e);
                }
            };
            camera2Capturer =
                    new CustomCamera2Capturer(context, cameraId, camera2Listener, customCameraCapturerListener);

        } else {
            Logger.INSTANCE.d("CameraCapturerCompat -> using camera 1");

            // Creating the CameraCapturer with a listener from the Twilio Video API.
            CameraCapturer.Listener camera1Listener = new CameraCapturer.Listener() {
                @Override
                public void onFirstFrameAvailable() {
                    mListener.onFirstFrameAvailable();
                }

                @Override
                public void onCameraSwitched() {
                    // Camera1 reports no id, so null is passed with false.
                    mListener.onCameraSwitched(false, null, getCameraSource());
                }

                @Override
                public void onError(int i) {
                    // The integer error code is wrapped into a generic Exception so both paths
                    // share one onError signature.
                    mListener.onError(new Exception("Cannot access the camera. Error code: " + i));
                }
            };
            camera1Capturer =
                    new CustomCameraCapturer(context, cameraSource, camera1Listener, customCameraCapturerListener);
        }
    }


    /**
     * Returns null on the camera2 path when no capturer was created or the current id is not in
     * the pair table.
     */
    public CameraCapturer.CameraSource getCameraSource(){
        if (usingCamera1()) {
            return camera1Capturer.getCameraSource();
        }else{
            // return null if camera2Capturer is null
            if (camera2Capturer == null) {
                return null;
            }
            return getCameraSource(camera2Capturer.getCameraId());
        }
    }

    /**
     * Toggles front/back; the switch is skipped when the opposite pair was never recorded or the
     * current id has no known source.
     */
    public void switchCamera() {
        if (usingCamera1()) {
            camera1Capturer.switchCamera();
        } else {
            // check camera is null
            if (camera2Capturer == null) {
                return;
            }

            CameraCapturer.CameraSource cameraSource = getCameraSource(camera2Capturer.getCameraId());
            if (cameraSource == CameraCapturer.CameraSource.FRONT_CAMERA) {
                if (backCameraPair != null) {
                    camera2Capturer.switchCamera(backCameraPair.second);
                }
            } else if (cameraSource == CameraCapturer.CameraSource.BACK_CAMERA) {
                if (frontCameraPair != null) {
                    camera2Capturer.switchCamera(frontCameraPair.second);
                }
            }
        }
    }


    /**
     * May return null when the constructor failed to find a camera2 id.
     */
    public VideoCapturer getVideoCapturer() {
        VideoCapturer videoCapturer;

        if (usingCamera1()) {
            videoCapturer = camera1Capturer;
        } else {
            videoCapturer = camera2Capturer;
        }
        return videoCapturer;
    }

    private boolean usingCamera1() {
        return camera1Capturer != null;
    }

    /**
     * A camera can be recorded as front, back, or neither; unsupported or external ones are
     * skipped entirely.
     */
    private void setCameraPairs(Context context) {
        Camera2Enumerator camera2Enumerator = new Camera2Enumerator(context);
        for (String deviceName : camera2Enumerator.getDeviceNames()) {
            // check camera meets minimum requirements
            if (isCameraIdSupported(deviceName)) {

                // check front facing camera
                if (camera2Enumerator.isFrontFacing(deviceName)) {
                    frontCameraPair =
                            new Pair<>(CameraCapturer.CameraSource.FRONT_CAMERA, deviceName);
                }

                // check back facing camera
                if (camera2Enumerator.isBackFacing(deviceName)) {
                    backCameraPair =
                            new Pair<>(CameraCapturer.CameraSource.BACK_CAMERA, deviceName);
                }
            }
        }
    }

    /**
     * Front is checked first; a requested source matching neither recorded pair yields null.
     */
    private String getCameraId(CameraCapturer.CameraSource cameraSource) {
        Pair<CameraCapturer.CameraSource, String> targetCameraPair;
        String cameraId = null;

        if (frontCameraPair != null && frontCameraPair.first == cameraSource) {
            targetCameraPair = frontCameraPair;
            cameraId = targetCameraPair.second;
        } else {
            if (backCameraPair != null && backCameraPair.first == cameraSource) {
                targetCameraPair = backCameraPair;
                cameraId = targetCameraPair.second;
            }
        }


        return cameraId;
    }

    /**
     * Reverse lookup by id string comparison; equals is called on the stored id, so a null
     * cameraId simply matches nothing.
     */
    private CameraCapturer.CameraSource getCameraSource(String cameraId) {

        Pair<CameraCapturer.CameraSource, String> camera2Pair, targetCameraPair = null;
        if (frontCameraPair != null) {
            camera2Pair = frontCameraPair;
            if (camera2Pair.second.equals(cameraId)) {
                targetCameraPair = camera2Pair;
            }
        }
        if (targetCameraPair == null && backCameraPair != null) {
            camera2Pair = backCameraPair;
            if (camera2Pair.second.equals(cameraId)) {
                targetCameraPair = camera2Pair;
            }
        }

        if (targetCameraPair != null) {
            return targetCameraPair.first;
        } else {
            return null;
        }
    }

    /**
     * Check if Camera meets minimum requirements
     */
    private boolean isCameraIdSupported(String cameraId) {

        // Both the output format check and the sensor check must pass for true.
        boolean isSupported = false;

        CameraCharacteristics characteristics;
        try {
            // Any failure reading characteristics, such as an unknown id, rejects the camera
            // rather than propagating.
            characteristics = cameraManager.getCameraCharacteristics(cameraId);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // check outputFormat supported
        int outputFormat = ImageFormat.PRIVATE;
        boolean outputSupported = false;
        StreamConfigurationMap map =
                characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        // Below API 23 outputSupported stays false, so every camera is rejected and the
        // constructor reports an error.
        if (map != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            outputSupported = map.isOutputSupportedFor(outputFormat);
        }

        Integer supportedSensorArrangement =
                characteristics.get(CameraCharacteristics.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT);
        // monochrome and NIR sensors are not supported
        if (supportedSensorArrangement == null)
            supportedSensorArrangement = -1;
        // The arrangement test applies only from API 29; earlier versions accept any sensor.
        boolean sensorArrangementSupported = (Build.VERSION.SDK_INT < 29) ||
                (supportedSensorArrangement != CameraCharacteristics.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT_MONO
                        && supportedSensorArrangement != CameraCharacteristics.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT_NIR);


        if (outputSupported && sensorArrangementSupported) {
            isSupported = true;
        }

        return isSupported;
    }

    /**
     * Used only when no camera2 id matches the requested source; the constructor returns right
     * after, leaving both capturers null.
     */
    private void cannotAccessCamera() {
        mListener.onError(new Exception("Cannot access to the camera"));
    }
}
