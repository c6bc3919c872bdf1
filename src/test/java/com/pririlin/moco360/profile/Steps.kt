package com.pririlin.moco360.profile

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.pririlin.moco360.AppRun
import com.pririlin.moco360.R
import com.pririlin.moco360.login.view.LoginActivity
import com.pririlin.moco360.splash.view.SplashActivity
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.JSONMethodCodec
import io.flutter.plugin.common.MethodCall
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.util.concurrent.ThreadPoolExecutor

/** A user's steps through the profile, interest and settings screens, and checks on the backend. */
object Steps {
    private val app get() = RuntimeEnvironment.getApplication()
    private var watched: Application? = null
    private val created = mutableListOf<Activity>()

    /** Keeps every screen the app creates from now on, including those that close at once. */
    private fun watch() {
        if (watched === app) return
        watched = app
        created.clear()
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, state: Bundle?) { created += activity }
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, state: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    /** AppRun.loginAs, waiting on while a slow login (a loaded machine) is still under way when it stops. */
    fun loginAs(userId: Long): Activity {
        var screen = AppRun.loginAs(userId)
        repeat(20) { if (screen is LoginActivity || screen is SplashActivity) screen = AppRun.next() }
        return screen
    }

    /** The screen of this type the app opened last, open or closed. */
    fun <T : Activity> last(type: Class<T>): T = type.cast(created.last { type.isInstance(it) })

    /** Taps the view with this id without following: for a screen outside the app (gallery, camera, store), whose intent it returns. */
    fun tapOut(id: Int): Intent {
        watch()
        (AppRun.dialog?.findViewById(id) ?: AppRun.resumed.findViewById<View>(id)).performClick()
        AppRun.settle()
        return shadowOf(app).nextStartedActivity
    }

    /** Taps the view with this id on the screen on top (or in its dialog), then follows what the app starts. */
    fun tap(id: Int): Activity {
        watch()
        (AppRun.dialog?.findViewById(id) ?: AppRun.resumed.findViewById<View>(id)).performClick()
        return AppRun.next()
    }

    /** Taps the row, item or button that shows this text on the screen on top. */
    fun tapText(text: String): Activity {
        watch()
        var view: View = find(AppRun.dialog?.window?.decorView ?: AppRun.resumed.window.decorView, text)
            ?: find(AppRun.resumed.window.decorView, text) ?: error("No \"$text\" on screen: ${AppRun.texts()}")
        while (!view.hasOnClickListeners()) view = view.parent as View
        view.performClick()
        return AppRun.next()
    }

    private fun find(view: View, text: String): View? = when {
        !view.isShown -> null
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    /** Taps a tab of the main screen's bottom bar. */
    fun tab(index: Int): Activity {
        watch()
        val bar = AppRun.resumed.findViewById<ViewGroup>(R.id.bnvMainNavigation) ?: error("Not on the main screen: ${AppRun.resumed}")
        bar.getChildAt(index).performClick()
        return AppRun.next()
    }

    /** Lets the app run until the main looper, RxJava and AsyncTasks (photo compression) have all finished. */
    fun settle() {
        val tasks = AsyncTask.THREAD_POOL_EXECUTOR as ThreadPoolExecutor
        while (true) {
            val busy = tasks.activeCount > 0
            AppRun.settle()
            if (!busy && tasks.activeCount == 0) return
        }
    }

    /** Picks the item with this title from the menu on top (a context menu shows as a list). */
    fun pick(title: String): Activity {
        val list = (AppRun.dialog as AlertDialog).listView
        val position = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == title }
        list.performItemClick(null, position, list.adapter.getItemId(position))
        return AppRun.next()
    }

    /** Leaves the screen on top, which has finished: its result goes back to the screen below. */
    fun back(child: Activity): Activity {
        check(child.isFinishing)
        shadowOf(AppRun.resumed).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
        return AppRun.next()
    }

    /** The cached Flutter engine's messenger: what the Dart side would receive and send. */
    val dart: DartExecutor
        get() = FlutterEngineCache.getInstance().get(app.getString(R.string.flutter_engine_id))!!.dartExecutor

    /** The calls the native side has sent to Dart on the "pulse" channel, oldest first. */
    fun sentToDart(): List<MethodCall> = dart.getSentMessages("pulse").map { JSONMethodCodec.INSTANCE.decodeMethodCall(it) }

    /** Calls a method on the "pulse" channel as the Dart side does, then follows what the app starts. */
    fun fromDart(method: String, args: Map<String, Any?>? = null): Activity {
        watch()
        dart.dispatchFromDart("pulse", JSONMethodCodec.INSTANCE.encodeMethodCall(MethodCall(method, args?.let { JSONObject(it) })), null)
        return AppRun.next()
    }

    /** The Flutter profile page asks for a native screen. */
    fun navigate(route: String, args: Map<String, Any?>? = null): Activity =
        fromDart("navigate", if (args == null) mapOf("route" to route) else mapOf("route" to route, "args" to args))

    /** Calls the backend as this user (a login of its own), to check what the app saved or to act as another user. */
    fun api(method: String, path: String, userId: Long, body: String? = null): JsonObject {
        val login = send("POST", "auth/v1/pulse/token", null, """{"grant_type":"user_id","user_id":$userId}""")
        return send(method, path, login.getAsJsonObject("data")["access_token"].asString, body)
    }

    /** Calls the backend with this API token. */
    fun send(method: String, path: String, token: String?, body: String?): JsonObject {
        val request = HttpRequest.newBuilder(URI.create(AppRun.serverUrl + path))
            .method(method, if (body == null) HttpRequest.BodyPublishers.noBody() else HttpRequest.BodyPublishers.ofString(body))
            .header("Content-Type", "application/json")
        token?.let { request.header("Authorization", "Bearer $it") }
        return JsonParser().parse(HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString()).body()).asJsonObject
    }
}
