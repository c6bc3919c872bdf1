/*
 * A Robolectric test where the server refuses a notification change. After user 4 opens settings,
 * users 1 to 3 each report them through the API. The switch is then tapped and the change
 * confirmed. The switch ends up checked again, a suspension message shows, and the server still
 * has notifications on.
 */
package com.pririlin.moco360.setting

import androidx.appcompat.widget.SwitchCompat
import com.pririlin.moco360.AppRun
import com.pririlin.moco360.R
import com.pririlin.moco360.profile.Steps
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The notification switch when the server refuses the change. */
@RunWith(RobolectricTestRunner::class)
class NotificationFailureTest {
    @Test
    fun theSwitchTurnsBackWhenTheServerRefuses() {
        Steps.loginAs(4)
        Steps.tab(4)
        val settings = Steps.navigate("/settings")
        // Meanwhile three users report David, which suspends him.
        for (reporter in 1L..3L) Steps.api("POST", "pulse/v1/user/report", reporter, """{"reported_user_id":4,"types":[1]}""")
        val switch = settings.findViewById<SwitchCompat>(R.id.scNotification)
        // Settling lets the confirm dialog appear before its positive button is tapped.
        switch.performClick()
        AppRun.settle()
        Steps.tap(R.id.btnPositive)
        assertTrue(switch.isChecked)
        assertTrue(AppRun.texts().toString(), AppRun.texts().any { it.startsWith("Your account is suspended") })
        assertTrue(Steps.api("GET", "pulse/v1/user/4", 1).getAsJsonObject("data")["is_notification_received"].asBoolean)
    }
}
