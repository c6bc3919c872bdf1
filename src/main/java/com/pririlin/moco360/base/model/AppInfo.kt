/*
 * Exposes the app's display name and build metadata (release time, version code and version name)
 * through one lazily created, process-wide instance tied to the application context.
 */
package com.pririlin.moco360.base.model

import android.content.Context
import com.pririlin.moco360.BuildConfig
import com.pririlin.moco360.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class AppInfo private constructor(context: Context) {

    var mContext = context


    val applicationName: String get() = mContext.resources.getString(R.string.app_name)

    val releaseTime: Date get() = BuildConfig.releaseTime

    /**
     * Formats with an English locale, so month and day names don't follow the device language. For
     * example, "yyyy-MM-dd" gives a plain date, and an invalid pattern makes the SimpleDateFormat
     * constructor throw.
     */
    fun getReleaseTime(format: String): String {
        return SimpleDateFormat(format, Locale.ENGLISH).format(this.releaseTime)
    }

    val versionCode: Int get() = BuildConfig.VERSION_CODE

    val versionName: String get() = BuildConfig.VERSION_NAME

    companion object {
        @Volatile
        private var instance: AppInfo? = null

        fun getInstance(context: Context): AppInfo {
            // Double-checked locking: the volatile read skips the lock once the instance exists.
            // The second check inside the lock stops two threads from each constructing one.
            return instance ?: synchronized(this){
                instance ?: AppInfo(context.applicationContext).also { instance = it }
            }
        }
    }
}
