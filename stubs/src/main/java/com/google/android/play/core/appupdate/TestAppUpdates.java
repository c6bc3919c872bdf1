// Test-only control of the Play Core in-app update stand-in (not part of Play Core; nothing in the
// app calls it). offer(versionCode) makes the store offer that version as an update until the user
// installs it on the update screen.
package com.google.android.play.core.appupdate;

public final class TestAppUpdates {
    private TestAppUpdates() {}

    public static void offer(int versionCode) {
        AppUpdateManager.offered = versionCode;
    }
}
