// Stand-in for CleverTap's lifecycle hook (com.clevertap.android.sdk.ActivityLifecycleCallback):
// records CleverTap's "App Launched" event when the first activity of the process is created.
package com.clevertap.android.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public final class ActivityLifecycleCallback {
    private ActivityLifecycleCallback() {}

    public static synchronized void register(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            private boolean launched;

            @Override public void onActivityCreated(Activity activity, Bundle state) {
                if (!launched) {
                    launched = true;
                    CleverTapAPI.getDefaultInstance(activity).pushEvent("App Launched");
                }
            }

            @Override public void onActivityStarted(Activity activity) {}
            // Resumes and pauses are ignored in this stub, while CleverTap's own callback passes
            // them to CleverTapAPI to track sessions.
            @Override public void onActivityResumed(Activity activity) {}
            @Override public void onActivityPaused(Activity activity) {}
            @Override public void onActivityStopped(Activity activity) {}
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
            @Override public void onActivityDestroyed(Activity activity) {}
        });
    }
}
