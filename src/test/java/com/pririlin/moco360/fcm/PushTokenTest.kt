package com.pririlin.moco360.fcm

import com.clevertap.android.sdk.CleverTapAPI
import com.pririlin.moco360.AppRun
import com.pririlin.moco360.base.model.DeviceUtils
import com.pririlin.moco360.main.history.Steps
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A new push token is registered with CleverTap and, once logged in, with the backend. */
@RunWith(RobolectricTestRunner::class)
class PushTokenTest {
    private fun devices(userId: Long) = Steps.server.state().devices(userId)

    @Test
    fun aTokenIssuedBeforeLoginReachesTheServerOnceLoggedIn() {
        AppRun.launch()
        Push.service.onNewToken("token-1")
        AppRun.settle()
        assertEquals("token-1", CleverTapAPI.getDefaultInstance(RuntimeEnvironment.getApplication()).fcmRegistrationId)
        assertTrue(devices(2).isEmpty())

        Steps.login(2)
        // The task retries every 5 s until the user is logged in.
        val deadline = System.currentTimeMillis() + 8000
        while (devices(2).isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(100)
        val device = devices(2).values.single()
        assertEquals("token-1", device["fcm_token"].asString)
        assertEquals(DeviceUtils.getDeviceId(RuntimeEnvironment.getApplication()), device["device_id"].asString)
        assertEquals(1, device["os"].asInt)

        // A refreshed token replaces it for this device.
        Push.service.onNewToken("token-2")
        AppRun.settle()
        Thread.sleep(500)
        assertEquals("token-2", devices(2).values.single()["fcm_token"].asString)
    }
}
