package com.pririlin.moco360

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pririlin.moco360.base.model.HttpRequestInterceptor
import com.pririlin.moco360.server.BackendServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * Runs the app as its host would. Robolectric has created the Application from the manifest;
 * this points the app's own base-URL override at the backend (the setting moco360.serverUrl, or
 * stubs/server started in-process), sends the launcher intent, and follows every activity the
 * app starts, letting the main looper run until the screen settles.
 */
object AppRun {
    private val server by lazy { BackendServer.start(0) }

    val serverUrl: String
        get() = System.getProperty("moco360.serverUrl") ?: "http://127.0.0.1:${server.port()}/"

    private val activities = mutableListOf<Activity>()

    /** The activity on top that is not finishing. */
    val resumed: Activity get() = activities.last { !it.isFinishing }

    fun launch(): Activity {
        activities.clear()
        HttpRequestInterceptor.instance.setBaseUrl(serverUrl)
        val app = RuntimeEnvironment.getApplication()
        return follow(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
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

    /** Runs the main looper until it has had nothing to do for a while (at most 10 s). */
    fun settle(quietMillis: Long = 300) {
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + 10_000
        var quietSince = System.currentTimeMillis()
        while (System.currentTimeMillis() < end) {
            if (!looper.isIdle) quietSince = System.currentTimeMillis()
            looper.idle()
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
