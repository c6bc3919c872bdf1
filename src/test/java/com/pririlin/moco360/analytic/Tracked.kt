package com.pririlin.moco360.analytic

import android.os.Bundle
import com.clevertap.android.sdk.CleverTapAPI
import com.google.firebase.analytics.FirebaseAnalytics
import com.tenjin.android.TenjinSDK
import org.robolectric.RuntimeEnvironment

/** What the analytics stand-ins recorded. */
object Tracked {
    val cleverTap: CleverTapAPI get() = CleverTapAPI.getDefaultInstance(RuntimeEnvironment.getApplication())
    val tenjin: TenjinSDK get() = TenjinSDK.getInstance(RuntimeEnvironment.getApplication(), "")

    /** The parameters of the last Firebase event of this name. */
    fun firebase(name: String): Bundle? = synchronized(FirebaseAnalytics.EVENTS) { FirebaseAnalytics.EVENTS.lastOrNull { it.key == name }?.value }

    /** The properties of the last CleverTap event of this name. */
    fun cleverTap(name: String): Map<String, Any>? = cleverTap.pushedEvents.lastOrNull { it.key == name }?.value

    fun profile(key: String): Any? = cleverTap.profile[key]

    /** Waits for a condition the app meets after a delay of a few seconds. */
    fun within(millis: Long, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + millis
        while (!condition() && System.currentTimeMillis() < end) com.pririlin.moco360.AppRun.settle(100)
        return condition()
    }
}
