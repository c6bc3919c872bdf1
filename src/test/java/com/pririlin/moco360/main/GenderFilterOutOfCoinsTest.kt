package com.pririlin.moco360.main

import android.view.View
import com.pririlin.moco360.AppRun
import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.Gender
import com.pririlin.moco360.main.discover.view.GenderSettingDialog
import com.pririlin.moco360.store.view.OutOfCoinDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The gender filter's rule: a user with fewer coins than the filter costs is offered coins (David, user 4). */
@RunWith(RobolectricTestRunner::class)
class GenderFilterOutOfCoinsTest {
    @Test
    fun aUserShortOfCoinsIsOfferedCoinsAndKeepsBoth() {
        // David spends his coins on roses for Anna from his phone.
        val coins = MainRun.me(4)["coin_amount"].asLong
        MainRun.call("POST", "v1/engagement/gift/send", MainRun.token(4), "{\"gift_id\":101,\"receiver_id\":1,\"quantity\":${coins / 10}}")
        val main = MainRun.main(4)
        // With so few coins the main screen offers coins by itself first.
        MainRun.until { MainRun.dialogs().any { it is OutOfCoinDialog } }
        MainRun.dialogs().filterIsInstance<OutOfCoinDialog>().forEach { it.onBackPressed() }
        AppRun.settle()
        MainRun.click(main, R.id.btnGender)
        val dialog = MainRun.dialog<GenderSettingDialog>()
        val offers = MainRun.dialogs().filterIsInstance<OutOfCoinDialog>().size
        dialog.findViewById<View>(R.id.lnFemale)!!.performClick()
        AppRun.settle()
        assertEquals(offers + 1, MainRun.dialogs().filterIsInstance<OutOfCoinDialog>().size)
        dialog.findViewById<View>(R.id.btnPositive)!!.performClick()
        assertEquals(Gender.BOTH, MainRun.pref.setting.settingGender)
    }
}
