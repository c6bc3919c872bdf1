package com.pririlin.moco360.main.friend

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pririlin.moco360.AppRun
import com.pririlin.moco360.R
import com.pririlin.moco360.login.view.LoginActivity
import com.pririlin.moco360.main.discover.Discover
import com.pririlin.moco360.main.view.MainActivity
import com.pririlin.moco360.server.BackendServer
import org.robolectric.shadows.ShadowToast
import sdk.chat.core.dao.ChatStore

/** Steps the friend tests share: the backend as other users, the chat as another user, and taps. */
object Friends {
    /** AppRun's in-process backend. */
    val server: BackendServer get() = AppRun.server

    /** A request to the backend as that user; returns the reply's data. */
    fun call(userId: Long, method: String, path: String, json: String? = null): com.google.gson.JsonElement? =
        server.call(method, path, server.login(userId), json)["data"]

    /** A new active user named "<first> Test", signed up through a social token. */
    fun newUser(first: String, gender: Int = 1): Long {
        val token = server.call("POST", "/auth/v1/pulse/token", null,
            """{"grant_type":"social_token","provider":"google","token":"$first-token"}""")["data"].asJsonObject["access_token"].asString
        server.call("POST", "/pulse/v1/user/active", token, """{"gender":$gender,"first_name":"$first","last_name":"Test"}""")
        return server.call("GET", "/pulse/v1/user/me", token, null)["data"].asJsonObject["id"].asLong
    }

    fun request(from: Long, to: Long) = call(from, "POST", "/pulse/v1/user/friend-request", """{"receiver_id":$to}""")

    fun befriend(a: Long, b: Long) {
        request(a, b)
        call(b, "PUT", "/pulse/v1/user/friend-request", """{"user_id":$a,"status":1}""")
    }

    /** The friend_status of other as user sees it (0 stranger, 1 requesting, 3 friend, 4 favourite, 5 blocked). */
    fun relation(user: Long, other: Long) = call(user, "GET", "/pulse/v1/user/$other")!!.asJsonObject["friend_status"].asInt

    /** Publishes the user's profile to the chat, as that user's own app does after login. */
    fun chatProfile(userId: Long) {
        val me = call(userId, "GET", "/pulse/v1/user/me")!!.asJsonObject
        val u = ChatStore.user(userId.toString())
        u.name = me["first_name"].asString + " " + me["last_name"].asString
        u.setMetaValue("user", me.toString())
        ChatStore.pushUser(u)
    }

    /**
     * Logs in as the user (AppRun.loginAs) and returns the main screen. A JVM's first start or
     * login can outlast AppRun's wait: then the app is followed, or started again, until it is there.
     */
    fun main(userId: Long): Activity {
        var main = AppRun.loginAs(userId)
        repeat(5) {
            if (main is MainActivity) return main
            main = AppRun.next()
            if (main is LoginActivity) main = AppRun.loginAs(userId)
        }
        return main
    }

    /** Logs in as the user and opens the Friends tab, its intro dismissed. */
    fun friendTab(userId: Long): Activity {
        val main = main(userId)
        main.findViewById<ViewGroup>(R.id.bnvMainNavigation)!!.getChildAt(3).performClick()
        AppRun.settle()
        AppRun.dialog?.dismiss()
        AppRun.settle()
        return main
    }

    /** Lets the app run until the condition holds (at most 5 s). */
    fun until(condition: () -> Boolean): Boolean = Discover.until(5, condition)

    /** The shown views under root whose text is the given one. */
    fun withText(root: View, text: String): List<TextView> = when {
        !root.isShown -> emptyList()
        root is TextView -> if (root.text.toString() == text) listOf(root) else emptyList()
        root is ViewGroup -> (0 until root.childCount).flatMap { withText(root.getChildAt(it), text) }
        else -> emptyList()
    }

    /** Taps the view showing the text, or its nearest ancestor that takes taps. */
    fun tap(root: View, text: String) {
        var v: View = withText(root, text).first()
        while (!v.hasOnClickListeners() && v.parent is View) v = v.parent as View
        v.performClick()
        AppRun.settle()
    }

    fun tap(activity: Activity, text: String) = tap(activity.window.decorView, text)

    /** Taps the view with this id in the activity, or in the dialog on top. */
    fun tap(activity: Activity, id: Int) {
        (AppRun.dialog?.findViewById(id) ?: activity.findViewById<View>(id)).performClick()
        AppRun.settle()
    }

    /** Scrolls the friend list, as a user does, until the text shows (if it is there). */
    fun reveal(activity: Activity, text: String) {
        val list = activity.findViewById<android.widget.ListView>(R.id.lvFriend) ?: return
        for (position in 0 until list.count) {
            if (withText(activity.window.decorView, text).isNotEmpty()) return
            list.setSelection(position)
            AppRun.settle(50)
        }
    }

    /** The row (of the friend list) that shows the text, found upwards by the row's id. */
    fun row(activity: Activity, text: String, rowId: Int = R.id.slItem): View {
        reveal(activity, text)
        var v: View = withText(activity.findViewById(R.id.lvFriend)!!, text).first()
        while (v.id != rowId) v = v.parent as View
        return v
    }

    /** The texts of the latest toast. */
    fun toast(): List<String> {
        fun all(v: View): List<String> = when (v) {
            is ViewGroup -> (0 until v.childCount).flatMap { all(v.getChildAt(it)) }
            is TextView -> listOf(v.text.toString())
            else -> emptyList()
        }
        val t = ShadowToast.getLatestToast() ?: return emptyList()
        return t.view?.let { all(it) } ?: listOf(ShadowToast.getTextOfLatestToast())
    }
}
