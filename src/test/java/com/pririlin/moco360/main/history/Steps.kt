package com.pririlin.moco360.main.history

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.google.gson.JsonObject
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.pririlin.moco360.AppRun
import com.pririlin.moco360.R
import com.pririlin.moco360.login.view.LoginActivity
import com.pririlin.moco360.main.view.MainActivity
import com.pririlin.moco360.main.view.MainFragment
import com.pririlin.moco360.server.BackendServer
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.plugin.common.JSONMethodCodec
import io.flutter.plugin.common.MethodCall
import org.json.JSONObject
import org.robolectric.shadows.ShadowToast

/** Steps the history, message, push and analytics tests share: the backend as other users, tabs, texts. */
object Steps {
    /** The backend AppRun started for this test JVM. */
    val server: BackendServer get() = AppRun.server

    private val tokens = HashMap<Long, String>()

    /**
     * AppRun.loginAs, waiting for the main screen: under load the splash may still be loading
     * when AppRun's looper has been quiet for a while.
     */
    fun login(userId: Long): MainActivity {
        val end = System.currentTimeMillis() + 30_000
        var screen = AppRun.loginAs(userId)
        while (screen !is MainActivity && System.currentTimeMillis() < end) {
            screen = if (screen is LoginActivity) AppRun.loginAs(userId) else AppRun.next()
        }
        return screen as MainActivity
    }

    /** Calls the backend as the given user (another phone) and returns the reply's JSON. */
    fun call(userId: Long, method: String, path: String, json: String? = null): JsonObject =
        server.call(method, path, tokens.getOrPut(userId) { server.login(userId) }, json)

    /** A calls B, B answers and A hangs up: one video chat in both users' history. */
    fun videoChat(a: Long, b: Long) {
        val chat = call(a, "POST", "/pulse/v1/video-chat/call", "{\"called_user_id\":$b}")
        val id = checkNotNull(chat["data"]) { chat }.asJsonObject["id"].asLong
        call(b, "PUT", "/pulse/v1/video-chat/$id", "{\"status\":1}")
        call(a, "POST", "/pulse/v1/video-chat/hang-up/$id")
    }

    /** The other users in this user's video-chat history on the server, newest first. */
    fun history(userId: Long): List<Long> =
        call(userId, "GET", "/pulse/v1/video-chat?size=1000")["data"].asJsonArray.map { it.asJsonObject["user_id"].asLong }

    /** Taps a tab of the main screen's bottom bar. */
    fun tab(main: Activity, tab: MainFragment.Tab) {
        main.findViewById<AHBottomNavigation>(R.id.bnvMainNavigation).getChildAt(tab.value).performClick()
        AppRun.settle()
    }

    /** The Flutter profile (Dart) asks the app to open a route, e.g. "/settings". */
    fun navigateFromProfile(activity: Activity, route: String) {
        val engine = FlutterEngineCache.getInstance().get(activity.getString(R.string.flutter_engine_id))!!
        val call = MethodCall("navigate", JSONObject(mapOf("route" to route)))
        engine.dartExecutor.dispatchFromDart("pulse", JSONMethodCodec.INSTANCE.encodeMethodCall(call), null)
    }

    /** The fragment of this type the activity shows, at any depth. */
    inline fun <reified T : Fragment> fragment(activity: Activity): T =
        fragments((activity as FragmentActivity).supportFragmentManager.fragments).filterIsInstance<T>().first()

    fun fragments(list: List<Fragment>): List<Fragment> = list + list.flatMap { fragments(it.childFragmentManager.fragments) }

    /** The texts shown in this view (a toast's view is never attached, so visible counts there). */
    fun texts(view: View, attached: Boolean = true): List<String> = when {
        if (attached) !view.isShown else view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it), attached) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }

    /** The texts of the last toast shown. */
    fun toast(): List<String> = ShadowToast.getLatestToast()?.view?.let { texts(it, false) } ?: emptyList()

    /** The texts of the dialog on top. */
    fun dialogTexts(): List<String> = texts(AppRun.dialog!!.window!!.decorView)

    /** Taps a view of the dialog on top. */
    fun tapInDialog(id: Int) {
        AppRun.dialog!!.findViewById<View>(id).performClick()
        AppRun.settle()
    }
}
