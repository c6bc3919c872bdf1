// Stand-in for Play Core's AppUpdateInfo: the update the stand-in store offers (an available
// version code above 0, see TestAppUpdates), for which every update type is allowed; none by
// default (version 0).
package com.google.android.play.core.appupdate;

import com.google.android.play.core.install.model.UpdateAvailability;

public final class AppUpdateInfo {
    private final int versionCode;

    AppUpdateInfo(int versionCode) {
        this.versionCode = versionCode;
    }

    public int updateAvailability() {
        return versionCode > 0 ? UpdateAvailability.UPDATE_AVAILABLE : UpdateAvailability.UPDATE_NOT_AVAILABLE;
    }

    public int availableVersionCode() {
        return versionCode;
    }

    public boolean isUpdateTypeAllowed(int appUpdateType) {
        return updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE;
    }
}
