// Stand-in for Play Core's AppUpdateManager: the update info task succeeds (on the main looper)
// with the update the stand-in store offers, none unless a test has called TestAppUpdates.offer.
// An allowed update flow starts the store's update screen (StandInUpdateActivity) for a result.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.tasks.OnFailureListener;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;

public final class AppUpdateManager {
    /** The version code the store offers, 0 for none. */
    static volatile int offered;

    AppUpdateManager() {}

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        AppUpdateInfo info = new AppUpdateInfo(offered);
        return new Task<AppUpdateInfo>() {
            @Override
            public Task<AppUpdateInfo> addOnSuccessListener(OnSuccessListener<? super AppUpdateInfo> listener) {
                new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(info));
                return this;
            }

            @Override
            public Task<AppUpdateInfo> addOnFailureListener(OnFailureListener listener) {
                return this;
            }
        };
    }

    public boolean startUpdateFlowForResult(AppUpdateInfo info, int appUpdateType, Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        if (!info.isUpdateTypeAllowed(appUpdateType)) return false;
        activity.startActivityForResult(new Intent(activity, StandInUpdateActivity.class), requestCode);
        return true;
    }
}
