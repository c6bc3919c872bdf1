package com.pririlin.moco360.main.history

import com.pririlin.moco360.main.view.MainFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The History tab reloads when it is opened while empty. */
@RunWith(RobolectricTestRunner::class)
class HistoryReloadTest {
    @Test
    fun anEmptyHistoryReloadsWhenTheTabIsOpenedAgain() {
        // David (user 4) has no history when the main screen starts.
        val history = HistoryScreen(4)
        assertEquals(emptyList<Long>(), history.shown)
        Steps.tab(history.main, MainFragment.Tab.DISCOVER)
        Steps.videoChat(3, 4)
        Steps.tab(history.main, MainFragment.Tab.HISTORY)
        assertEquals(listOf(3L), history.shown)
    }
}
