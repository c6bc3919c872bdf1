/*
 * Checks that user 4, who has no conversation, sees the placeholder instead of the message list,
 * and that its button switches the main screen's bottom bar to Discover.
 */
package com.pririlin.moco360.main.message

import android.view.View
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.pririlin.moco360.AppRun
import com.pririlin.moco360.R
import com.pririlin.moco360.main.history.Steps
import com.pririlin.moco360.main.view.MainFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** With no conversation, the list offers Discover instead. */
@RunWith(RobolectricTestRunner::class)
class EmptyConversationListTest {
    @Test
    fun noConversationShowsThePlaceholderWhoseButtonGoesToDiscover() {
        val screen = MessageScreen(4)
        // Moving the bar to History first means the Discover check below can only pass through the
        // placeholder's button.
        Steps.tab(screen.main, MainFragment.Tab.HISTORY)
        val view = screen.fragment.requireView()
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.mphPlaceHolder)!!.visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.srlMessage)!!.visibility)
        view.findViewById<View>(R.id.btnDiscover)!!.performClick()
        AppRun.settle()
        // currentItem is compared with Tab.DISCOVER.value, the same index Steps.tab clicks.
        assertEquals(MainFragment.Tab.DISCOVER.value, screen.main.findViewById<AHBottomNavigation>(R.id.bnvMainNavigation)!!.currentItem)
    }
}
