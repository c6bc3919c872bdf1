package com.pririlin.moco360.main.history

import android.view.View
import com.pririlin.moco360.AppRun
import com.pririlin.moco360.R
import com.pririlin.moco360.main.view.MainFragment
import com.pririlin.moco360.setting.view.GeneralActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

private fun openSettings(history: HistoryScreen): GeneralActivity {
    Steps.tab(history.main, MainFragment.Tab.PROFILE)
    Steps.navigateFromProfile(history.main, "/settings")
    return AppRun.next() as GeneralActivity
}

private fun deleteAll(settings: GeneralActivity, confirm: Boolean) {
    settings.findViewById<View>(R.id.tvDeletedAllHistory)!!.performClick()
    AppRun.settle()
    assertTrue(Steps.dialogTexts().toString(), "Delete your whole call history?" in Steps.dialogTexts())
    Steps.tapInDialog(if (confirm) R.id.btnPositive else R.id.btnNegative)
}

/** "Delete all history" in the settings empties the user's call history. */
@RunWith(RobolectricTestRunner::class)
class DeleteAllHistoryTest {
    @Test
    fun confirmedDeleteEmptiesMyHistoryOnly() {
        Steps.videoChat(2, 1)
        Steps.videoChat(3, 1)
        val history = HistoryScreen(1)
        assertTrue(history.shown.isNotEmpty())
        deleteAll(openSettings(history), confirm = true)
        assertEquals(listOf("All history deleted"), Steps.toast())
        assertEquals(emptyList<Long>(), Steps.history(1))
        // The other side keeps its own history of the chat.
        assertTrue(1L in Steps.history(2))
        // The History tab behind the settings has emptied too, showing its placeholder.
        assertEquals(emptyList<Long>(), history.shown)
        assertEquals(View.VISIBLE, history.fragment.requireView().findViewById<View>(R.id.mphPlaceHolder)!!.visibility)
    }

    @Test
    fun declinedDeleteKeepsTheHistory() {
        Steps.videoChat(4, 1)
        val history = HistoryScreen(1)
        val before = Steps.history(1)
        deleteAll(openSettings(history), confirm = false)
        assertEquals(before, Steps.history(1))
        assertEquals(before, history.shown)
    }
}

/** A delete the server refuses, alone in its JVM: the suspension it needs lasts. */
@RunWith(RobolectricTestRunner::class)
class DeleteAllHistoryRefusedTest {
    @Test
    fun aRefusedDeleteIsNotReportedAsDone() {
        Steps.videoChat(4, 1)
        val history = HistoryScreen(1)
        val before = history.shown
        val settings = openSettings(history)
        // Meanwhile three users report user 1, which suspends the account, so the server refuses the delete.
        for (reporter in 2L..4L) Steps.call(reporter, "POST", "/pulse/v1/user/report", "{\"reported_user_id\":1,\"types\":[1]}")
        deleteAll(settings, confirm = true)
        assertTrue(Steps.toast().toString(), "All history deleted" !in Steps.toast())
        assertEquals(before, history.shown)
    }
}
