/*
 * Checks that logging in for testing as user 2, an active user, lands on the main screen.
 */
package com.pririlin.moco360.login

import com.pririlin.moco360.main.view.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @Test
    fun loginForTestingOpensMainForAnActiveUser() {
        assertEquals(MainActivity::class.java, LoginRun.loginAs(2).javaClass)
    }
}
