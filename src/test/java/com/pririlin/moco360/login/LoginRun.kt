package com.pririlin.moco360.login

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.google.gson.JsonObject
import com.google.gson.Gson
import com.pririlin.moco360.AppRun
import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.AppSharedPreference
import com.pririlin.moco360.login.view.LoginActivity
import com.pririlin.moco360.splash.view.SplashActivity
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.time.Duration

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
     * Lets the app run until the condition holds, at most 10 s: the app waits on the backend off
     * the main thread, which settle() does not see.
     */
    fun until(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) AppRun.settle(100)
    }

    /**
     * Starts the app from the launcher (or the intent), and follows it on from the splash, which
     * waits on the backend.
     */
    fun start(intent: Intent? = null): Activity =
        (intent?.let { AppRun.follow(it) } ?: AppRun.launch()).let { if (it is SplashActivity) nextScreen() else it }

    /** Opens the login for testing (a long press on More options) and logs in with the user id. */
    fun loginForTesting(userId: String, login: Activity = start()): Activity {
        login.findViewById<View>(R.id.btnMoreOptions).performLongClick()
        AppRun.settle()
        AppRun.dialog!!.findViewById<TextView>(R.id.etUserId).text = userId
        AppRun.dialog!!.findViewById<TextView>(R.id.etUrl).text = AppRun.serverUrl
        AppRun.dialog!!.findViewById<View>(R.id.btnLoginForTesting).performClick()
        return login
    }

    /** AppRun.loginAs, waiting on the backend as start() does. */
    fun loginAs(userId: Long): Activity =
        start().let { if (it is LoginActivity) loginForTesting(userId.toString(), it).let { nextScreen() } else it }

    /** Lets the app run until it starts another screen, then follows it. */
    fun nextScreen(): Activity {
        until { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null }
        return AppRun.next()
    }

    /** The user leaves the app (Home): the system pauses and stops every screen still started. */
    fun leaveApp() {
        // Robolectric tells androidx.test's lifecycle monitor (on the run-time class path only)
        // of every screen; those it did not finish stay resumed.
        val monitor = Class.forName("androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry").getMethod("getInstance").invoke(null)
        val resumed = Class.forName("androidx.test.runner.lifecycle.Stage").getField("RESUMED").get(null)
        @Suppress("UNCHECKED_CAST")
        val screens = monitor.javaClass.getMethod("getActivitiesInStage", resumed.javaClass).invoke(monitor, resumed) as Collection<Activity>
        for (activity in screens.toList()) {
            ReflectionHelpers.callInstanceMethod<Any>(Activity::class.java, activity, "performPause")
            ReflectionHelpers.callInstanceMethod<Any>(
                Activity::class.java, activity, "performStop",
                ClassParameter.from(Boolean::class.javaPrimitiveType, false), ClassParameter.from(String::class.java, "home")
            )
        }
        // The process counts as in the background 700 ms after its last screen paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))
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
