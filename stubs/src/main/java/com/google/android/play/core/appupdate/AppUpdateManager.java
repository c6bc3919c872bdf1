// Stand-in for Play Core's AppUpdateManager: the update info task succeeds (on the main looper)
// with "no update available", so an update flow never starts.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.IntentSender;
import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.tasks.OnFailureListener;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;

public final class AppUpdateManager {
    AppUpdateManager() {}

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        AppUpdateInfo info = new AppUpdateInfo();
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
        return info.isUpdateTypeAllowed(appUpdateType);
    }
}
