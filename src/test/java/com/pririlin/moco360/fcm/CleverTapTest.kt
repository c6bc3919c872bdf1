/*
 * Checks CleverTap campaigns from the app's side. One test delivers a campaign push and expects
 * one new notification and a "Notification Viewed" event with the campaign id. The other calls the
 * popup button listener directly and expects the store with its coins page selected.
 */
package com.pririlin.moco360.fcm

import com.clevertap.android.sdk.CleverTapAPI
import androidx.viewpager.widget.ViewPager
import com.pririlin.moco360.AppRun
import com.pririlin.moco360.R
import com.pririlin.moco360.fcm.Push.title
import com.pririlin.moco360.main.history.Steps
import com.pririlin.moco360.store.view.InAppProductActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** CleverTap campaigns: its pushes, and the buttons of its in-app popups. */
@RunWith(RobolectricTestRunner::class)
class CleverTapTest {
    /**
     * Looked up from the application each time it is read, never cached.
     */
    private val cleverTap get() = CleverTapAPI.getDefaultInstance(RuntimeEnvironment.getApplication())

    @Test
    fun aCampaignPushIsShownAndCountedByCleverTapAlone() {
        Steps.login(1)
        val before = Push.notifications.size
        // The wzrk_pid key makes this a campaign push; the app shows it once and records it as
        // viewed.
        Push.deliver("wzrk_pid" to "campaign-7", "nt" to "Weekend sale", "nm" to "Coins at half price", "type" to 0)
        assertEquals(before + 1, Push.notifications.size)
        assertEquals("Weekend sale", Push.notifications.last().title)
        val viewed = cleverTap.pushedEvents.last()
        assertEquals("Notification Viewed", viewed.key)
        assertEquals("campaign-7", viewed.value["wzrk_pid"])
    }

    @Test
    fun aPopupButtonNavigatesToTheStorePage() {
        Steps.login(1)
        // Called as a popup button would call it: "navigate" plus a screen name opens that screen.
        cleverTap.inAppNotificationButtonListener.onInAppButtonClick(hashMapOf("action" to "navigate", "view" to "Coins Store Screen"))
        val store = AppRun.next()
        assertEquals(InAppProductActivity::class.java, store.javaClass)
        // The coins page (2) of the store is the one showing.
        assertEquals(2, store.findViewById<ViewPager>(R.id.vpSwipe)!!.currentItem)
    }
}
