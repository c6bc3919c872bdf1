/*
 * Checks the Discover page of user 2, a male user, against what the backend returns. Each test
 * opens the main screen with MainRun.main, which closes every start-up pop-up except the
 * permission dialog. It then drives views and dialogs through the MainRun helpers. The camera
 * tests call grantPermissions before any preview assertion, because the camera only starts once
 * permissions are granted.
 */
package com.pririlin.moco360.main

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pririlin.moco360.AppRun
import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.Gender
import com.pririlin.moco360.main.discover.view.GenderSettingDialog
import com.pririlin.moco360.main.discover.view.RegionalSettingDialog
import com.pririlin.moco360.main.discover.view.RegionalSettingItemListView
import com.pririlin.moco360.main.view.MainActivity
import com.pririlin.moco360.rtc.Facing
import com.pririlin.moco360.store.view.MembershipDialog
import com.twilio.video.VideoView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Discover's camera preview, camera switch and filters for a male user (Ben, user 2). */
@RunWith(RobolectricTestRunner::class)
class DiscoverTest {
    /**
     * Looked up on each call rather than kept in a field, because every test starts its own
     * activity.
     */
    private fun preview(main: MainActivity) = main.findViewById<VideoView>(R.id.vvDiscover)

    @Test
    fun previewShowsTheFrontCameraMirrored() {
        val main = MainRun.main(2)
        MainRun.grantPermissions(main)
        assertTrue(preview(main).isShown)
        // The preview is mirrored because the source below is the front camera.
        assertTrue(preview(main).mirror)
        assertEquals(Facing.FRONT, main.rtcClient.cameraSetting.cameraSource)
    }

    @Test
    fun switchingTheCameraOffersMembershipToAnUnpaidUser() {
        val main = MainRun.main(2)
        MainRun.grantPermissions(main)
        MainRun.click(main, R.id.ivSwitchCamera)
        assertTrue(MainRun.dialog<MembershipDialog>().isShowing)
        // Switching was refused, so the source stays front and the mirroring is kept.
        assertEquals(Facing.FRONT, main.rtcClient.cameraSetting.cameraSource)
        assertTrue(preview(main).mirror)
    }

    @Test
    fun genderFilterShowsTheServersPriceAndSavesTheChoice() {
        val main = MainRun.main(2)
        // The expected price is read from the backend with user 2's own token, so the test follows
        // whatever price the server holds rather than a fixed number.
        val price = MainRun.call("GET", "pulse/v1/product/2", MainRun.token(2)).getAsJsonObject("data")["price"].asInt
        MainRun.click(main, R.id.btnGender)
        val dialog = MainRun.dialog<GenderSettingDialog>()
        // Both rows show the same server price. For example, a price of 10 gives the list ["10",
        // "10"].
        assertEquals(listOf("$price", "$price"), listOf(R.id.tvFemalePrice, R.id.tvMalePrice).map { dialog.findViewById<TextView>(it)!!.text.toString() })
        dialog.findViewById<View>(R.id.lnFemale)!!.performClick()
        dialog.findViewById<View>(R.id.btnPositive)!!.performClick()
        assertFalse(dialog.isShowing)
        // The choice reaches shared preferences only once the positive button confirms it.
        assertEquals(Gender.FEMALE, MainRun.pref.setting.settingGender)
    }

    @Test
    fun regionsComeFromTheServerAndPremiumOnesNeedMembership() {
        val main = MainRun.main(2)
        MainRun.click(main, R.id.btnRegion)
        val dialog = MainRun.dialog<RegionalSettingDialog>()
        // Only the children the RecyclerView has laid out are read, so these comparisons match the
        // server list only when every region fits on screen.
        val rows = dialog.findViewById<RecyclerView>(R.id.rvRegional)!!.let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) as RegionalSettingItemListView } }
        val regions = MainRun.call("GET", "pulse/v1/region", MainRun.token(2)).getAsJsonArray("data").map { it.asJsonObject }
        assertEquals(regions.map { it["name"].asString }, rows.map { it.tvCountryName!!.text.toString() })
        // A row shows its free label exactly when its region is not premium, checked row by row in
        // server order.
        assertEquals(regions.map { !it["is_premium"].asBoolean }, rows.map { it.tvFree!!.isShown })
        // Taps the first premium region. If no region were premium, indexOfFirst would return -1
        // and the row lookup would throw.
        rows[regions.indexOfFirst { it["is_premium"].asBoolean }].lnRoot!!.performClick()
        AppRun.settle()
        assertTrue(MainRun.dialog<MembershipDialog>().isShowing)
        dialog.findViewById<View>(R.id.btnPositive)!!.performClick()
        // The premium pick was refused, so confirming saves the region the server marks as
        // default-selected.
        assertEquals(regions.first { it["is_default_selected"].asBoolean }["id"].asLong, MainRun.pref.setting.settingRegional!!.id)
    }
}
