// Stand-in for Google Play services' LocationServices (legacy API): the settings check always
// finds the device's location settings satisfied and delivers status SUCCESS to the callback on
// the main looper.
package com.google.android.gms.location;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

public final class LocationServices {
    public static final Api API = new Api("LocationServices.API");

    public static final SettingsApi SettingsApi = (client, request) -> new PendingResult<LocationSettingsResult>() {
        @Override
        public void setResultCallback(ResultCallback<? super LocationSettingsResult> callback) {
            LocationSettingsResult result = new LocationSettingsResult(new Status(LocationSettingsStatusCodes.SUCCESS));
            new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
        }
    };

    private LocationServices() {}
}
