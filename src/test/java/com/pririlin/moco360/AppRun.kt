package com.pririlin.moco360

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pririlin.moco360.base.model.HttpRequestInterceptor
import com.pririlin.moco360.login.view.LoginActivity
import com.pririlin.moco360.server.BackendServer
import io.reactivex.plugins.RxJavaPlugins
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger

/**
 * Runs the app as its host would. Robolectric has created the Application from the manifest;
 * this points the app's own base-URL override at the backend (the setting moco360.serverUrl, or
 * stubs/server started in-process), sends the launcher intent, and follows every activity the
 * app starts, letting the main looper run until the screen settles.
 */
object AppRun {
    /** The in-process backend (stubs/server) the app talks to, unless moco360.serverUrl names another. */
    val server by lazy { BackendServer.start(0) }

    val serverUrl: String
        get() = System.getProperty("moco360.serverUrl") ?: "http://127.0.0.1:${server.port()}/"

    private val activities = mutableListOf<Activity>()

    /** RxJava tasks running now (network calls run in them), so that settle waits for them. */
    private val running = AtomicInteger()

    init {
        RxJavaPlugins.setScheduleHandler { task ->
            Runnable {
                running.incrementAndGet()
                try { task.run() } finally { running.decrementAndGet() }
            }
        }
    }

    /** The activity on top that is not finishing. */
    val resumed: Activity get() = activities.last { !it.isFinishing }

    fun launch(): Activity {
        activities.clear()
        HttpRequestInterceptor.instance.setBaseUrl(serverUrl)
        val app = RuntimeEnvironment.getApplication()
        // A phone has an Android id; Robolectric's device has none until the host sets one.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        return follow(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
    }

    /**
     * Starts the app and logs in as an existing user through the login screen's login for
     * testing (a long press on "More options"): the user id and this backend's URL.
     */
    fun loginAs(userId: Long): Activity {
        val login = launch()
        // Still logged in from an earlier test of the same class (same JVM): the app skips login.
        if (login !is LoginActivity) return login
        login.findViewById<View>(R.id.btnMoreOptions).performLongClick()
        settle()
        val dialog = dialog!!
        dialog.findViewById<TextView>(R.id.etUserId).text = userId.toString()
        dialog.findViewById<TextView>(R.id.etUrl).text = serverUrl
        dialog.findViewById<View>(R.id.btnLoginForTesting).performClick()
        return next()
    }

    /** Lets the app run, then follows the activities it started. */
    fun next(): Activity {
        settle()
        return follow(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: return resumed)
    }

    /** Starts the activity the intent names, then each activity started after it. */
    fun follow(intent: Intent): Activity {
        start(intent)
        while (true) {
            settle()
            start(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: break)
        }
        return resumed
    }

    private fun start(intent: Intent) {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        activities += Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * Runs the main looper, its clock keeping pace with real time so that delayed work comes
     * due, until neither it nor RxJava has had anything to do for a while (at most 10 s).
     */
    fun settle(quietMillis: Long = 500) {
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + 10_000
        var quietSince = System.currentTimeMillis()
        while (System.currentTimeMillis() < end) {
            if (!looper.isIdle || running.get() > 0) quietSince = System.currentTimeMillis()
            looper.idleFor(Duration.ofMillis(20))
            if (System.currentTimeMillis() - quietSince >= quietMillis) return
            Thread.sleep(20)
        }
    }

    /** The dialog on top of the activity, if one is showing. */
    val dialog: Dialog? get() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /** The texts shown, the activity's first, then the dialog's. */
    fun texts(activity: Activity = resumed): List<String> =
        listOfNotNull(activity.window.decorView, dialog?.window?.decorView).flatMap { texts(it) }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }

    /** Draws the activity, and the dialog over it, into a PNG file. */
    fun screenshot(file: File, activity: Activity = resumed) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        dialog?.window?.decorView?.let {
            canvas.translate((root.width - it.width) / 2f, (root.height - it.height) / 2f)
            it.draw(canvas)
        }
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
