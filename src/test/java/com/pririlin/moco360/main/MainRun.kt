package com.pririlin.moco360.main

import android.app.Activity
import android.app.Dialog
import android.content.pm.PackageManager
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.view.View
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.pririlin.moco360.AppRun
import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.AppSharedPreference
import com.pririlin.moco360.base.view.PermissionsDialog
import com.pririlin.moco360.base.view.ToolbarView
import com.pririlin.moco360.login.view.LoginActivity
import com.pririlin.moco360.main.view.MainActivity
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowDialog

/** Steps the main screen tests share. */
object MainRun {
    val app get() = RuntimeEnvironment.getApplication()
    val pref: AppSharedPreference get() = AppSharedPreference.getInstance(app)

    /** Starts the app logged in as the user: the main screen. */
    fun login(userId: Long): MainActivity {
        val main = AppRun.loginAs(userId).let { if (it is LoginActivity) afterLogin() else it } as MainActivity
        AppRun.settle()
        return main
    }

    /** Logs in and closes the pop-ups the main screen opens (offers, introductions) with Back. */
    fun main(userId: Long): MainActivity {
        val main = login(userId)
        dialogs().filter { it !is PermissionsDialog }.forEach { it.onBackPressed() }
        AppRun.settle()
        return main
    }

    /** A busy machine may take longer than AppRun waits to log in: waits (at most 10 s) for the next screen. */
    private fun afterLogin(): Activity {
        until { shadowOf(app).peekNextStartedActivity() != null }
        return AppRun.next()
    }

    /** Lets the app run until the condition holds (at most 10 s); whether it holds. */
    fun until(condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) AppRun.settle(100)
        return condition()
    }

    fun dialogs(): List<Dialog> = ShadowDialog.getShownDialogs().filter { it.isShowing }

    inline fun <reified T : Dialog> dialog(): T = dialogs().filterIsInstance<T>().last()

    fun topBar(activity: Activity): ToolbarView = activity.findViewById(R.id.tbTopBar)

    fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        AppRun.settle()
    }

    /** Taps Grant on the app's permission dialog, and the user allows them on the system's screen. */
    fun grantPermissions(activity: Activity) {
        dialog<PermissionsDialog>().findViewById<View>(R.id.btnGrantPermission)!!.performClick()
        shadowOf(app).nextStartedActivity
        val request = shadowOf(activity).lastRequestedPermission
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        AppRun.settle()
    }

    /** The phone's cameras, as a phone has them: a back one ("0") and a front one ("1"). */
    fun addCameras() {
        val cameras = shadowOf(app.getSystemService(CameraManager::class.java))
        listOf(CameraCharacteristics.LENS_FACING_BACK, CameraCharacteristics.LENS_FACING_FRONT).forEachIndexed { id, facing ->
            val camera = ShadowCameraCharacteristics.newCameraCharacteristics()
            shadowOf(camera).set(CameraCharacteristics.LENS_FACING, facing)
            cameras.addCamera("$id", camera)
        }
    }

    /** Calls the backend as another client would (with a user's token, or none). */
    fun call(method: String, path: String, token: String? = null, json: String? = null): JsonObject {
        val body = json?.toRequestBody("application/json; charset=utf-8".toMediaType())
        val request = Request.Builder().url(AppRun.serverUrl + path).method(method, body)
        token?.let { request.header("Authorization", "Bearer $it") }
        return OkHttpClient().newCall(request.build()).execute().use { Gson().fromJson(it.body!!.string(), JsonObject::class.java) }
    }

    /** The user's API token, as another phone logging in by user id gets it. */
    fun token(userId: Long): String = call("POST", "auth/v1/pulse/token", null,
        "{\"grant_type\":\"user_id\",\"user_id\":$userId}").getAsJsonObject("data")["access_token"].asString

    /** The user as the backend keeps it. */
    fun me(userId: Long): JsonObject = call("GET", "pulse/v1/user/me", token(userId)).getAsJsonObject("data")
}
