/*
 * Checks the Profile tab's Flutter page and the "pulse" channel between Flutter and the native
 * screens. Native-to-Dart calls are read back from Steps.sentToDart, and args takes the arguments
 * of the last call of a method. Calls from Dart are made with Steps.navigate for routes and
 * Steps.fromDart for messages. Each test logs in as user 1, Anna, then checks what Flutter is
 * given or which screen a route opens.
 */
package com.pririlin.moco360.flutter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.pririlin.moco360.AppRun
import com.pririlin.moco360.R
import com.pririlin.moco360.bag.view.BagActivity
import com.pririlin.moco360.base.model.AppSharedPreference
import com.pririlin.moco360.base.view.ToolbarView
import com.pririlin.moco360.base.view.WebViewActivity
import com.pririlin.moco360.main.view.MainActivity
import com.pririlin.moco360.profile.Steps
import com.pririlin.moco360.profile.view.EditPhotoActivity
import com.pririlin.moco360.profile.view.EditProfileActivity
import com.pririlin.moco360.profile.view.ProfileActivity
import com.pririlin.moco360.setting.view.GeneralActivity
import com.pririlin.moco360.store.view.InAppProductActivity
import io.flutter.embedding.android.FlutterActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowWebView
import org.robolectric.Shadows.shadowOf
import android.webkit.WebView
import sdk.chat.core.dao.ChatStore
import sdk.chat.core.interfaces.ThreadType

/** The Profile tab's Flutter page and its channel "pulse" to the native screens. */
@RunWith(RobolectricTestRunner::class)
class ProfileTabTest {
    /**
     * last throws when no call of that method was sent, so a missing call fails the test right
     * here.
     */
    private fun args(method: String) = Steps.sentToDart().last { it.method == method }.arguments as JSONObject

    @Test
    fun profileTabGivesFlutterTheSessionAndItsLinksOpenNativeScreens() {
        val main = Steps.loginAs(1)
        // Tab 4 is the profile tab; opening it sends setToken, replaceRoute and refreshProfile to
        // Dart.
        Steps.tab(4)
        val session = args("setToken")
        // Flutter gets the same API token the app keeps in its preferences.
        assertEquals(AppSharedPreference.getInstance(main).apiToken, session.getString("token"))
        assertEquals("en", session.getString("language"))
        assertEquals("/profile", args("replaceRoute").getString("route"))
        assertTrue(Steps.sentToDart().any { it.method == "refreshProfile" })
        // The token Flutter got is this user's session on the server.
        assertEquals("Anna", Steps.send("GET", "pulse/v1/user/me", session.getString("token"), null)
            .getAsJsonObject("data")["first_name"].asString)

        // The /settings route opens the native settings screen.
        assertTrue(Steps.navigate("/settings") is GeneralActivity)
    }

    @Test
    fun eachRouteOfTheProfilePageReachesItsScreen() {
        val main = Steps.loginAs(1)
        // Each opened screen is finished, so the next route starts from the main screen again.
        fun open(route: String, args: Map<String, Any?>? = null) = Steps.navigate(route, args).also { it.finish() }

        assertTrue(open("/user-edit-profile") is EditProfileActivity)
        assertTrue(open("/user-edit-photos") is EditPhotoActivity)
        assertTrue(open("/user-bag") is BagActivity)
        val gifts = open("/idol-data")
        // The /idol-data route loads a web page whose URL carries the session token as a query
        // parameter.
        assertTrue(shadowOf(gifts.findViewById<WebView>(R.id.wvWebView)).lastLoadedUrl
            .startsWith("https://web.example/app/gifts?token=${AppSharedPreference.getInstance(main).apiToken}"))
        // selected "coins" puts the store pager on page 2, and type "platinum" puts it on page 0.
        val coins = open("/store", mapOf("selected" to "coins"))
        assertEquals(2, (coins as InAppProductActivity).findViewById<ViewPager>(R.id.vpSwipe).currentItem)
        assertEquals(0, open("/store", mapOf("type" to "platinum")).findViewById<ViewPager>(R.id.vpSwipe).currentItem)
        // user-id 2 is Ben; the profile screen must show his name.
        val ben = open("/user-profile", mapOf("user-id" to 2, "is-friend" to false))
        assertTrue(ben is ProfileActivity && AppRun.texts(ben).any { it.contains("Ben") })
        // An unknown route, or a profile without its user, opens nothing.
        assertTrue(Steps.navigate("/nowhere") is MainActivity)
        assertTrue(Steps.navigate("/user-profile") is MainActivity)

        // /discover opens no screen and only moves the bottom bar to item 2.
        Steps.navigate("/discover")
        assertEquals(2, main.findViewById<AHBottomNavigation>(R.id.bnvMainNavigation).currentItem)
        // The avatar in the top bar leads to the profile tab.
        main.findViewById<ToolbarView>(R.id.tbTopBar).ivProfile.performClick()
        AppRun.settle()
        assertEquals(4, main.findViewById<AHBottomNavigation>(R.id.bnvMainNavigation).currentItem)
        // The avatar tap sends replaceRoute "/profile" to Flutter again.
        assertEquals("/profile", args("replaceRoute").getString("route"))
    }

    @Test
    fun friendAcceptedOnTheProfilePageReloadsTheFriendList() {
        Steps.loginAs(1)
        // The friend list on tab 3 has no Chloe before the request.
        Steps.tab(3)
        assertTrue(AppRun.texts().none { it.contains("Chloe") })
        Steps.tab(4)
        // Chloe asked Anna to be friends, and Anna accepts on the Flutter page, which calls the server itself.
        Steps.api("POST", "pulse/v1/user/friend-request", 3, """{"receiver_id":1}""")
        // Both requests go straight to the server, for user 3 and then user 1, so only the reload
        // message tells the app.
        Steps.api("PUT", "pulse/v1/user/friend-request", 1, """{"user_id":3,"status":1}""")
        Steps.fromDart("reload-friends-list")
        // The texts are the failure message, so a failed check shows what the screen held.
        assertTrue(AppRun.texts().toString(), AppRun.texts().any { it.contains("Chloe") })
    }

    @Test
    fun chatAvatarOpensTheUsersFlutterPage() {
        Steps.loginAs(1)
        // Ben has written to Anna.
        val ben = ChatStore.user("2")
        // A private thread holding Ben's message gives the chat list one row.
        val thread = ChatStore.createThread("", listOf(ben), ThreadType.Private, null, null)
        ChatStore.push(ChatStore.newMessage(ben, 0, thread).apply { text = "Hi Anna" })
        Steps.tab(3)
        Steps.tap(R.id.btnChat)
        // The first row is Ben's thread, and its avatar is tapped.
        val row = AppRun.resumed.findViewById<RecyclerView>(R.id.rvChatList).getChildAt(0)
        row.findViewById<View>(R.id.ivAvatar).performClick()
        assertTrue(AppRun.next() is FlutterActivity)
        val route = args("replaceRoute")
        assertEquals("/user", route.getString("route"))
        // The Flutter page is told to show user 2, Ben, through the /user route's args.
        assertEquals(2L, route.getJSONObject("args").getLong("user_id"))
    }
}
