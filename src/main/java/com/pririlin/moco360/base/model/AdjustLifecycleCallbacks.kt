/*
 * Implements the activity lifecycle callbacks with empty bodies, so registering it with an
 * Application changes nothing about activity handling.
 */
package com.pririlin.moco360.base.model

import android.app.Activity
import android.app.Application
import android.os.Bundle

class AdjustLifecycleCallbacks: Application.ActivityLifecycleCallbacks{

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
