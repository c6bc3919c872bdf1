package com.pririlin.moco360

import com.pririlin.moco360.login.view.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun newInstallStartsAtLogin() {
        // No api token is stored on a new install, so the splash routes straight to login.
        assertEquals(LoginActivity::class.java, AppRun.launch().javaClass)
    }
}
