package com.pririlin.moco360.rtc

import com.pririlin.moco360.base.model.DeviceUtils
import com.pririlin.moco360.base.view.Moco360Application

/**
 * Object that stores camera settings.
 */
class CameraSetting {

    // Source of video
    var cameraSource = Facing.FRONT
        set(value) {
            // A request for a camera the device lacks is ignored and the previous source is kept.
            field = when {
                value == Facing.FRONT && hasFrontCamera() -> {
                    value
                }
                value == Facing.BACK && hasBackCamera() -> {
                    value
                }
                // If the requested camera is not available keep the last source
                else -> field
            }
        }

    // Number of cameras available
    var cameraCount = 0

    // Prepare variables in constructor
    init {
        // Back is checked before front, so front wins when both exist. With no camera,
        // cameraSource stays FRONT and cameraCount stays 0.
        if (hasBackCamera()) {
            cameraSource = Facing.BACK
            cameraCount += 1
        }

        if (hasFrontCamera()) {
            cameraSource = Facing.FRONT
            cameraCount += 1
        }
    }

    // Return true if has at least one camera available
    val hasCamera: Boolean
        get() = cameraCount > 0

    private fun hasFrontCamera(): Boolean {
        // Index 0 is front and 1 is back, matching Facing.intValue.
        return DeviceUtils.hasCamera(Moco360Application.app, 0)
    }

    private fun hasBackCamera(): Boolean {
        return DeviceUtils.hasCamera(Moco360Application.app, 1)
    }

}
