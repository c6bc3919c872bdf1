package com.pririlin.moco360.login

import android.app.Activity
import android.content.pm.PackageManager
import android.view.View
import com.google.gson.JsonObject
import com.google.gson.Gson
import com.pririlin.moco360.AppRun
import com.pririlin.moco360.base.model.AppSharedPreference
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Steps the start and login tests share. */
object LoginRun {
    val pref: AppSharedPreference get() = AppSharedPreference.getInstance(RuntimeEnvironment.getApplication())

    /**
     * Taps a view that starts a screen for a result (a sign-in button), and plays the system's
     * part: starts that screen (an activity-alias as its target), lets the screens it starts for
     * a result run first, and hands each finished screen's result back to its caller.
     */
    fun clickForResult(caller: Activity, viewId: Int) {
        caller.findViewById<View>(viewId).performClick()
        runForResult(caller)
    }

    fun runForResult(caller: Activity) {
        AppRun.settle()
        val app = RuntimeEnvironment.getApplication()
        val intent = shadowOf(app).nextStartedActivity
        val info = app.packageManager.getActivityInfo(intent.component!!, PackageManager.GET_META_DATA)
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(info.targetActivity ?: info.name) as Class<Activity>
        val started = Robolectric.buildActivity(type, intent).setup().get()
        AppRun.settle()
        if (!started.isFinishing) runForResult(started)
        shadowOf(caller).receiveResult(intent, shadowOf(started).resultCode, shadowOf(started).resultIntent)
        AppRun.settle()
    }

    /**
     * Lets the app run until it starts another screen, at most 10 s (a login waits on the
     * backend off the main thread), then follows it.
     */
    fun nextScreen(): Activity {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val end = System.currentTimeMillis() + 10_000
        while (app.peekNextStartedActivity() == null && System.currentTimeMillis() < end) AppRun.settle(100)
        return AppRun.next()
    }

    /** The user lets the app have the permissions it asked for, on the system's permission screen. */
    fun grantRequestedPermissions(activity: Activity) {
        val screen = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", screen.action)
        val request = shadowOf(activity).lastRequestedPermission
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*request.requestedPermissions)
        activity.onRequestPermissionsResult(
            request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED }
        )
    }

    /** Calls the backend as another client would (with another user's token, or none). */
    fun call(method: String, path: String, token: String? = null, json: String? = null): JsonObject {
        val body = json?.toRequestBody("application/json; charset=utf-8".toMediaType())
        val request = Request.Builder().url(AppRun.serverUrl + path.removePrefix("/")).method(method, body)
        token?.let { request.header("Authorization", "Bearer $it") }
        return OkHttpClient().newCall(request.build()).execute().use {
            Gson().fromJson(it.body!!.string(), JsonObject::class.java)
        }
    }

    /** Logs a user in by id (grant type user_id), as another phone would, and returns its API token. */
    fun token(userId: Long): String =
        call("POST", "auth/v1/pulse/token", null, """{"grant_type":"user_id","user_id":$userId}""")
            .getAsJsonObject("data")["access_token"].asString

    /** The user as the backend has it, seen by another user. */
    fun user(userId: Long, viewer: Long = 1): JsonObject =
        call("GET", "pulse/v1/user/$userId", token(viewer)).getAsJsonObject("data")
}
