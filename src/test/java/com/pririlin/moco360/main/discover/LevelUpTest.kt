/*
 * Sends a Diamond ring from user 2 to user 4 during a call, which leaves user 2 with 800 coins and
 * a higher level on the server. AppRun.launch then starts the app again. That start must show a
 * LevelUpDialog with the new level, written exactly once. Its Facebook button starts a share
 * activity with a link in its protocol arguments and closes the dialog.
 */
package com.pririlin.moco360.main.discover

import android.view.View
import com.pririlin.moco360.AppRun
import com.pririlin.moco360.R
import com.pririlin.moco360.main.discover.view.LevelUpDialog
import com.pririlin.moco360.main.discover.view.VideoChatGiftActionView
import com.pririlin.moco360.main.friend.Friends
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Ben's gift in a call raises his level; the next start celebrates it and shares it. */
@RunWith(RobolectricTestRunner::class)
class LevelUpTest {
    @Test
    fun isCelebratedAtTheNextStartAndShared() {
        val main = Discover.open(2)
        // Read before the call, so the check after the gift only needs the level to have gone up.
        val before = Discover.server.state().user(2).getAsJsonObject("extension").get("level").asInt
        val david = Discover.call(main, 4)
        Discover.view<VideoChatGiftActionView>(main, R.id.gaGiftAction).performOnGiftClick()
        AppRun.settle()
        val gallery = AppRun.dialog!!.window!!.decorView
        Discover.tap(gallery, "Luxury")
        Discover.tap(gallery, "Diamond ring")
        Discover.tap(gallery, "Send")
        assertEquals(800, Discover.server.state().coins(2))
        // Closes the gallery sheet, if it is still showing, before the end button is used.
        AppRun.dialog?.onBackPressed()
        Discover.end(main, david)
        val level = Discover.server.state().user(2).getAsJsonObject("extension").get("level").asInt
        assertTrue(level > before)

        // The next start of the app reads the new level and celebrates it on Discover.
        AppRun.launch()
        // The list of shown dialogs keeps those from the first start, so the last level-up dialog
        // that is still showing is taken.
        val dialog = ShadowDialog.getShownDialogs().last { it is LevelUpDialog && it.isShowing }
        assertEquals(1, Friends.withText(dialog.window!!.decorView, "Lv.$level").size)
        dialog.findViewById<View>(R.id.btnShareFB)!!.performClick()

        // Facebook's share dialog opens on the level-up link.
        val share = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        // The share intent keeps its arguments in this bundle, and the link sits in its nested
        // "params" bundle.
        val args = share.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS")!!
        assertEquals("https://share.example/level-up", args.getBundle("params")!!.getString("link"))
        assertFalse(dialog.isShowing)
    }
}
