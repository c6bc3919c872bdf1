/*
 * Robolectric tests on the store's property page, opened for user 2 through StoreRun: renting the
 * first product and previewing product animations. A rental is checked three ways: in the success
 * dialog's texts, in the coin balance read before and after, and in the server's bag of entrance
 * effects. Previews first wait with StoreRun.settleUntil until AnimDownloadManager has the
 * downloaded files, since these arrive only after the store starts.
 */
package com.pririlin.moco360.store

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pririlin.moco360.AppRun
import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.AnimDownloadManager
import com.pririlin.moco360.store.view.InAppProductActivity
import com.pririlin.moco360.store.view.SuccessfullyRentedDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Renting an entrance effect with coins, and previewing it. */
@RunWith(RobolectricTestRunner::class)
class EntranceEffectTest {
    /**
     * Returns both the store activity and the page view that StoreRun.page finds in it once the
     * property tab has been tapped.
     */
    private fun propertyPage(): Pair<InAppProductActivity, View> {
        val store = StoreRun.openStore(2)
        store.findViewById<View>(R.id.lnProperty).performClick()
        AppRun.settle()
        return store to StoreRun.page(store)
    }

    /**
     * The first row of the product list; the tests treat it as the fireworks effect.
     */
    private fun fireworks(page: View) = page.findViewById<RecyclerView>(R.id.rvProducts).getChildAt(0)

    @Test
    fun rentingChargesCoinsAndPutsTheEffectInTheBag() {
        val (_, page) = propertyPage()
        val before = StoreRun.coins(2)
        fireworks(page).findViewById<View>(R.id.clRoot).performClick()
        // Selecting the row before tapping rent charges 100 coins, so a balance of 500 shows as
        // 400 in the dialog and on the server.
        page.findViewById<View>(R.id.tvRend).performClick()
        AppRun.settle()

        assertTrue(AppRun.dialog is SuccessfullyRentedDialog)
        assertTrue(AppRun.texts().containsAll(listOf("Fireworks", "Brag on Facebook", (before - 100).toString())))
        assertEquals(before - 100, StoreRun.coins(2))
        val bag = StoreRun.server.call("GET", "/v1/engagement/user/bag?type_of_gift=entrance_effect", StoreRun.server.login(2), null)
        // The bag's first entrance effect must have gift id 201, the same id whose audio the
        // preview test waits for.
        assertEquals(201, bag.getAsJsonObject("data").getAsJsonArray("entrance_effect")[0].asJsonObject.get("gift_id").asInt)
    }

    @Test
    fun previewPlaysTheEffect() {
        val (store, page) = propertyPage()
        // The app downloads the effect's frames and sound after start.
        assertTrue(StoreRun.settleUntil { AnimDownloadManager.getAnimAudioById(store, "201") != null })
        val frames = store.findViewById<ViewGroup>(R.id.amAnimManager).getChildAt(0)
        // The frame view stays hidden until a preview plays, and it hides again when the animation
        // ends.
        assertFalse(frames.isShown)

        fireworks(page).findViewById<View>(R.id.ivPreview).performClick()
        assertTrue(frames.isShown)
        assertTrue(StoreRun.settleUntil { !frames.isShown })

        // Golden wings has no sound: its frames alone play.
        assertTrue(StoreRun.settleUntil { AnimDownloadManager.getAnimPathsById(store, "202", 2).isNotEmpty() })
        // The second row's preview waits only on frames for id 202, because no sound is downloaded
        // for it.
        page.findViewById<RecyclerView>(R.id.rvProducts).getChildAt(1).findViewById<View>(R.id.ivPreview).performClick()
        assertTrue(frames.isShown)
    }
}
