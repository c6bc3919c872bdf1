/*
 * Checks what the main screen verifies about the phone at start: camera, microphone and storage
 * permissions, Play services, and the network. Robolectric shadows fake the system side: granted
 * or denied permission results, a disabled Play services package, and the active network state.
 * Tests that need the start-up dialogs still open use MainRun.login, because MainRun.main closes
 * them with Back. Network changes are awaited with MainRun.until, because the banner appears only
 * after the app reacts.
 */
package com.pririlin.moco360.main

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.pririlin.moco360.AppRun
import com.pririlin.moco360.R
import com.pririlin.moco360.base.view.ConfirmDialog
import com.pririlin.moco360.base.view.PermissionsDialog
import com.pririlin.moco360.main.view.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

/** What the main screen checks of the phone (Ben, user 2). */
@RunWith(RobolectricTestRunner::class)
class MainStartChecksTest {
    private val app = MainRun.app

    /**
     * Sets a Wi-Fi network in the requested state. It then broadcasts the connectivity change and
     * settles, so that the app's receivers see the new state before the test goes on.
     */
    private fun network(connected: Boolean) {
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            if (connected) NetworkInfo.DetailedState.CONNECTED else NetworkInfo.DetailedState.DISCONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, connected))
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        AppRun.settle()
    }

    @Test
    fun mainAsksForCameraMicAndStorageAndOpensTheCameraOnceGranted() {
        val main = MainRun.main(2)
        val dialog = MainRun.dialog<PermissionsDialog>()
        // Before any denial, the dialog's button offers to grant permissions.
        assertEquals(app.getString(R.string.permission_grant_permission), dialog.findViewById<android.widget.Button>(R.id.btnGrantPermission)!!.text)
        assertTrue(listOf(R.id.tvCameraTitle, R.id.tvMicrophoneTitle, R.id.tvStorageTitle).all { dialog.findViewById<View>(it)!!.isShown })
        // Location is not among the permissions the main screen asks for.
        assertFalse(dialog.findViewById<View>(R.id.tvLocationTitle)!!.isShown)
        MainRun.grantPermissions(main)
        assertFalse(dialog.isShowing)
        // The capturer exists only once the grant has reached the app.
        assertNotNull(main.rtcClient.bridgeCapturer)
    }

    @Test
    fun aPermissionDeniedForGoodLeadsToTheAppSettings() {
        val main = MainRun.main(2)
        MainRun.dialog<PermissionsDialog>().findViewById<View>(R.id.btnGrantPermission)!!.performClick()
        val request = shadowOf(main).lastRequestedPermission
        // Every requested permission is reported as denied, in one result.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        AppRun.settle()
        val button = MainRun.dialog<PermissionsDialog>().findViewById<android.widget.Button>(R.id.btnGrantPermission)!!
        // After the denial, the same dialog's button turns into a link to the app settings.
        assertEquals(app.getString(R.string.lb_go_to_settings), button.text)
        button.performClick()
        val settings = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        // The settings screen is opened for this app's own package through a "package:" URI.
        assertEquals("package:" + app.packageName, settings.dataString)
    }

    @Test
    fun disabledPlayServicesShowTheirErrorDialog() {
        // Installs the Play services package in a disabled state, and also sets its enabled
        // setting to disabled, so that the app's availability check sees it as switched off.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.google.android.gms"
            applicationInfo = ApplicationInfo().apply { packageName = "com.google.android.gms"; enabled = false }
        })
        app.packageManager.setApplicationEnabledSetting("com.google.android.gms", PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0)
        // Uses login rather than main, so the error dialog is not closed by main's Back pass.
        MainRun.login(2)
        // Exactly one platform AlertDialog must be showing: the Play services error.
        val error = MainRun.dialogs().filterIsInstance<android.app.AlertDialog>().single()
        assertEquals("Google Play services error 3", error.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    @Test
    fun losingTheConnectionShowsABannerUntilItIsBack() {
        val main = MainRun.main(2)
        network(false)
        // Polls for up to 10 seconds, because the banner appears asynchronously after the
        // broadcast.
        assertTrue(MainRun.until { AppRun.texts(main).contains(app.getString(R.string.lb_no_connection)) })
        network(true)
        assertTrue(MainRun.until { AppRun.texts(main).contains(app.getString(R.string.lb_back_online)) })
    }

    @Test
    fun mainOpenedOfflineSaysItCannotConnectAndCloses() {
        // Logging in first stores the session. The network is then removed and the main screen
        // launched afresh, so its start check sees no connection.
        MainRun.login(2)
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val main = AppRun.launch() as MainActivity
        val dialog = MainRun.dialogs().filterIsInstance<ConfirmDialog>().single()
        assertEquals(app.getString(R.string.lb_cannot_connected_to_internet), dialog.findViewById<TextView>(R.id.tvMessage)!!.text.toString())
        dialog.findViewById<View>(R.id.btnPositive)!!.performClick()
        // Confirming the message closes the main screen.
        assertTrue(main.isFinishing)
    }
}
