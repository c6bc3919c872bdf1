package com.pririlin.moco360.base.model

import android.content.Context
import android.content.res.Resources
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Build
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.WindowManager
import java.util.Currency
import java.util.Locale

@Suppress("MemberVisibilityCanBePrivate", "unused")
object DeviceUtils {
    /**
     * Retrieves the current device locale.
     * If it fails, then the default locale is returned instead.
     * Locale is a class representing a region. By knowing which one the user has, we can retrieve things such as currency (US = USD, GER = EUR)
     *
     * @return A locale object
     */
    @Suppress("DEPRECATION")
    fun getDeviceLocale(): Locale {
        // Reads the system configuration, not the app's. From API 24 it takes the first entry of
        // the locale list. Any exception falls back to the JVM default locale.
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Resources.getSystem().configuration.locales[0]
            } else {
                Resources.getSystem().configuration.locale
            }
        } catch (e: Exception) {
            Locale.getDefault()
        }
    }

    /**
     * Device model
     * @return A string representing the device's model
     */
    val model: String = Build.MODEL

    /**
     * Operating System numerical value
     * @return an integer representing which OS is used
     */
    var os = 1
        /**
         * Only this object may assign it, and it never does, so it is always 1.
         */
        private set

    /**
     * Android version
     * @return a string representing the OS version
     */
    val osVersion: String = Build.VERSION.RELEASE

    /**
     * Device system language; this can differ from appLanguageCode when the app sets its own
     * default locale.
     */
    fun getDeviceLanguageCode(): String = getDeviceLocale().language

    val currencyCode: String?
        get() {
            try {
                val locale = getDeviceLocale()
                // A locale with no country, such as language only, makes getInstance throw
                // IllegalArgumentException. The getter then returns null.
                val currency = Currency.getInstance(Locale(locale.language, locale.country))
                return currency.currencyCode
            } catch (e: NullPointerException) {
                // Do nothing
            } catch (e: IllegalArgumentException) {
                // Do nothing
            }

            return null
        }

    val appLanguageCode: String
        get() = Locale.getDefault().language

    fun getDeviceId(context: Context): String {
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }

    fun getDeviceName(): String {
        return Build.MODEL
    }

    /**
     * Retrieves screen dimensions of device in pixel form.
     */
    fun getScreenSize(context: Context): IntArray {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val displayMetrics = DisplayMetrics()
        wm.defaultDisplay.getMetrics(displayMetrics)
        return intArrayOf(displayMetrics.widthPixels, displayMetrics.heightPixels)
    }

    /**
     * Converts dp to px
     *
     * @param context A context
     * @param dp      The size in dp
     * @return The size in pixels
     */
    fun dpToPx(context: Context, dp: Float): Float {
        // Example: at density 2.0, 16 dp gives 32 px.
        return dp * context.resources.displayMetrics.density
    }

    /**
     * Converts px to dp
     *
     * @param context A context
     * @param px      The size in px
     * @return The size in dp
     */
    fun pxToDp(context: Context, px: Float): Float {
        // Example: at density 2.0, 32 px gives 16 dp.
        return px / context.resources.displayMetrics.density
    }

    /**
     * Converts dp to px and converts it to an int rounded
     *
     * @param context A context
     * @param dp      The size in dp
     * @return The size in pixels
     */
    fun dpToPxInt(context: Context, dp: Float): Int {
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 10.6 becomes 11
        // and 10.4 becomes 10.
        return (dpToPx(context, dp) + 0.5f).toInt()
    }

    /**
     * Checks if a camera exist and if it has the right lens facing direction
     *
     * @param context A context
     * @param facing The expected configuration of the camera lens facing
     * @return true if a camera exist with the expected lens facing direction, else false
     */
    fun hasCamera(context: Context, facing: Int): Boolean {
        try {
            val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            val cameraInfo = cameraManager.cameraIdList
            for (cameraId in cameraInfo) {
                val cc = cameraManager.getCameraCharacteristics(cameraId)
                // facing is one of the CameraCharacteristics.LENS_FACING_* values. A camera
                // without that key never matches. The loop stops at the first match.
                if (cc.get(CameraCharacteristics.LENS_FACING) == facing) {
                    return true
                }
            }
            return false
        } catch (e: CameraAccessException) {
            // A camera service access failure is reported as no matching camera.
            return false
        }
    }
}
