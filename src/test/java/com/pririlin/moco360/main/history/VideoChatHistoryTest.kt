/*
 * Checks that the History tab mirrors the server's video-chat list for user 1, newest first,
 * loading it in pages as the list scrolls.
 */
package com.pririlin.moco360.main.history

import com.pririlin.moco360.AppRun
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The History tab lists past video-chat partners, newest first, page by page. */
@RunWith(RobolectricTestRunner::class)
class VideoChatHistoryTest {
    @Test
    fun historyTabShowsPastPartnersNewestFirst() {
        Steps.videoChat(2, 1)
        Steps.videoChat(3, 1)
        val history = HistoryScreen(1)
        // Only the first page of 25 is loaded at first, so the screen must equal the server list's
        // first 25.
        assertEquals(Steps.history(1).take(25), history.shown)
        assertEquals(listOf(3L, 2L), history.shown.take(2))
        // A stranger's name is masked on the card.
        assertTrue("Chloe*****" in Steps.texts(history.card()))
    }

    @Test
    fun scrollingToTheEndLoadsTheNextPage() {
        repeat(30) { Steps.videoChat(4, 1) }
        val history = HistoryScreen(1)
        assertEquals(25, history.shown.size)
        // Thirty chats exceed one page. Scrolling to position 24, the last one loaded, must fetch
        // the remaining 5, after which the screen matches the server's full list.
        history.list.scrollToPosition(24)
        AppRun.settle()
        assertEquals(Steps.history(1), history.shown)
    }
}
