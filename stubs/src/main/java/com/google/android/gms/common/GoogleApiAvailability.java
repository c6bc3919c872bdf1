// Stand-in for Google Play services' GoogleApiAvailability: Play services count as present and
// current (SUCCESS) unless the device has them installed but disabled (SERVICE_DISABLED). The error
// dialog is a plain alert naming the status code.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;

public final class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    private GoogleApiAvailability() {}

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo("com.google.android.gms",
                    PackageManager.MATCH_DISABLED_COMPONENTS).enabled ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_DISABLED;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SUCCESS;
        }
    }

    public boolean isUserResolvableError(int code) {
        return code == ConnectionResult.SERVICE_MISSING || code == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                || code == ConnectionResult.SERVICE_DISABLED || code == ConnectionResult.SERVICE_INVALID;
    }

    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services error " + errorCode)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
