package com.pririlin.moco360.main.discover

import android.view.View
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.pririlin.moco360.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A verified female (Anna) has no daily task and no session timer. */
@RunWith(RobolectricTestRunner::class)
class FemaleTimerTaskTest {
    @Test
    fun verifiedFemaleHasNoDailyTaskOrSessionTimer() {
        FirebaseRemoteConfig.publish("free_female_session_enabled", "true")
        FirebaseRemoteConfig.publish("session_timer_enabled", "true")
        FirebaseRemoteConfig.publish("session_timer_data_male_female",
            "{\"coin_package_id\":1,\"milestones\":[{\"index\":0,\"duration\":6,\"gift_id\":101}]}")
        val main = Discover.open(1)
        assertEquals(View.GONE, main.findViewById<View>(R.id.dlsDailyTaskSmall).visibility)

        val ben = Discover.call(main, 2)

        // Past the time the timer bar would have come up.
        assertFalse(Discover.until(5) { Discover.view<View>(main, R.id.stTimer).isShown })
        Discover.end(main, ben)
    }
}
