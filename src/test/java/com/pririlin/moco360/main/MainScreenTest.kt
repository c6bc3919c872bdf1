/*
 * Checks the main screen of user 2: tab titles and badges, the top bar's coins and level, and what
 * the back button and the Games and coins buttons open. Every test starts from MainRun.main, so
 * the start-up pop-ups are already closed. Expected values are read back from the backend with
 * MainRun.call where possible, so they follow the server's data. Tab indexes come from
 * MainFragment.Tab, while pager page indexes are asserted as plain numbers, because the two
 * differ.
 */
package com.pririlin.moco360.main

import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.google.firebase.analytics.FirebaseAnalytics
import com.pririlin.moco360.AppRun
import com.pririlin.moco360.R
import com.pririlin.moco360.base.view.ConfirmDialog
import com.pririlin.moco360.base.view.WebViewActivity
import com.pririlin.moco360.main.view.MainActivity
import com.pririlin.moco360.main.view.MainFragment
import com.pririlin.moco360.store.view.InAppProductActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The main screen of a male user (Ben, user 2). */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private fun tabs(main: MainActivity) = main.findViewById<AHBottomNavigation>(R.id.bnvMainNavigation)

    /**
     * Reads the text view at child position line inside the tab's view. Position 1 holds the title
     * and position 2 the badge, as the assertions below use them.
     */
    private fun tabText(main: MainActivity, tab: Int, line: Int) =
        ((tabs(main).getChildAt(tab) as ViewGroup).getChildAt(line) as TextView).text.toString()

    @Test
    fun mainOpensOnDiscoverWithTheServersCoinsLevelAndFriendRequests() {
        // Anna asks Ben to be friends from her phone.
        MainRun.call("POST", "pulse/v1/user/friend-request", MainRun.token(1), "{\"receiver_id\":2}")
        // Opened only after the request is sent, so the friend badge is loaded with it already on
        // the server.
        val main = MainRun.main(2)
        assertEquals(listOf("Games", "History", "Discover", "Friends", "Profile"), (0..4).map { tabText(main, it, 1) })
        assertEquals(MainFragment.Tab.DISCOVER.value, tabs(main).currentItem)
        // The pager index is not the tab index: Discover is page 1 of the pager.
        assertEquals(1, main.findViewById<ViewPager>(R.id.vpMain).currentItem)
        // Badge "1" counts the single request sent above, so it holds only while user 2 has no
        // other pending request.
        assertEquals("1", tabText(main, MainFragment.Tab.FRIEND.value, 2))
        val bar = MainRun.topBar(main)
        // Compared with the server's value as a plain string, so no thousands separators or other
        // formatting are expected.
        assertEquals(MainRun.me(2)["coin_amount"].asString, bar.tvCoinsNumber.text.toString())
        // The label is "Lv." plus the server's level; a level of 3 would read "Lv.3".
        assertEquals("Lv.${MainRun.me(2)["extension"].asJsonObject["level"].asInt}", bar.uaUserAvatar.tvLevel.text.toString())
        // What Discover needs from the server: the regions and the gender filter's price.
        assertEquals(4, main.mViewModel.appShareData.regions.size)
        assertEquals(10, main.mViewModel.appShareData.genderInternalProduct!!.priceAsInt)
    }

    @Test
    fun tabsSwitchPagesAndTheAvatarOpensProfile() {
        val main = MainRun.main(2)
        tabs(main).getChildAt(MainFragment.Tab.HISTORY.value).performClick()
        AppRun.settle()
        // History lives on pager page 0.
        assertEquals(0, main.findViewById<ViewPager>(R.id.vpMain).currentItem)
        assertTrue(MainRun.topBar(main).isShown)
        MainRun.topBar(main).ivProfile.performClick()
        AppRun.settle()
        assertEquals(MainFragment.Tab.PROFILE.value, tabs(main).currentItem)
        // Profile lives on pager page 3, reached from the avatar rather than from the tab bar.
        assertEquals(3, main.findViewById<ViewPager>(R.id.vpMain).currentItem)
        // The top bar is hidden on the Profile page.
        assertFalse(MainRun.topBar(main).isShown)
    }

    @Test
    fun backAsksBeforeClosing() {
        val main = MainRun.main(2)
        main.onBackPressed()
        val confirm = MainRun.dialog<ConfirmDialog>()
        assertTrue(AppRun.texts(main).contains(main.getString(R.string.msg_close_video_chat)))
        confirm.findViewById<android.view.View>(R.id.btnNegative)!!.performClick()
        // The negative button closes only the dialog and leaves the activity running.
        assertFalse(main.isFinishing)
        main.onBackPressed()
        MainRun.dialog<ConfirmDialog>().findViewById<android.view.View>(R.id.btnPositive)!!.performClick()
        assertTrue(main.isFinishing)
    }

    @Test
    fun gamesTabOpensTheSurveyPageForThisUser() {
        val main = MainRun.main(2)
        tabs(main).getChildAt(MainFragment.Tab.GAMES.value).performClick()
        // Games starts a separate web page instead of switching pages, so the selected tab stays
        // on Discover.
        val page = AppRun.next() as WebViewActivity
        assertEquals(MainFragment.Tab.DISCOVER.value, tabs(main).currentItem)
        val url = shadowOf(page.findViewById<WebView>(R.id.wvWebView)).lastLoadedUrl
        // The token is the query value after "token=" up to the next '&'. Sending it back as a
        // bearer token proves it belongs to user 2.
        val token = url.substringAfter("token=").substringBefore('&')
        assertTrue(url.startsWith("https://api.example/app/game-survey?"))
        assertEquals(2, MainRun.call("GET", "pulse/v1/user/me", token).getAsJsonObject("data")["id"].asInt)
        assertTrue(url.endsWith("&device-id=0123456789abcdef"))
        val clicked = FirebaseAnalytics.EVENTS.last { it.key == "game_button_clicked" }.value
        // The analytics event carries the user's id, gender and level, all as strings.
        assertEquals(listOf("2", "MALE", "1"), listOf("userId", "user_gender", "user_level").map { clicked.getString(it) })
        // The back arrow closes the page and reports it.
        MainRun.topBar(page).ivBack.performClick()
        assertTrue(page.isFinishing)
        // Closing the page must be the very last event logged.
        assertEquals("survey_lander_closed", FirebaseAnalytics.EVENTS.last().key)
    }

    @Test
    fun coinsOpenTheStoreForAUserWhoIsNoIdol() {
        val main = MainRun.main(2)
        MainRun.topBar(main).ivCoins.performClick()
        // For a user who is not an idol, the coins icon opens the in-app store instead of a gifts
        // page.
        assertEquals(InAppProductActivity::class.java, AppRun.next().javaClass)
    }
}
