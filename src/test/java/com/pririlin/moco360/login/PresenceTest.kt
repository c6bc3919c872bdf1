package com.pririlin.moco360.login

import com.pririlin.moco360.fcm.model.AppFirebaseMessagingService
import com.pririlin.moco360.fcm.model.AppFirebaseMessagingService.AppStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sdk.chat.core.dao.ChatStore

/** Alone in its JVM: the process's foreground and background are counted from its start. */
@RunWith(RobolectricTestRunner::class)
class PresenceTest {
    @Test
    fun leavingTheAppRecordsWhenTheUserWasLastOnline() {
        // A phone starts the manifest's providers with the process; Robolectric when first asked.
        RuntimeEnvironment.getApplication().contentResolver
            .acquireContentProviderClient("global.weventure.product.pulse.lifecycle-process")!!.close()
        LoginRun.loginAs(1)
        assertEquals(AppStatus.FOREGROUND, AppFirebaseMessagingService.appStatus)
        val before = System.currentTimeMillis()
        LoginRun.leaveApp()
        assertEquals(AppStatus.BACKGROUND, AppFirebaseMessagingService.appStatus)
        // What other users read from the chat database.
        val lastOnline = { (ChatStore.get(ChatStore.userPath("1")) as Map<*, *>)["last-online"] as Long }
        LoginRun.until { lastOnline() >= before }
        assertTrue(lastOnline() >= before)
    }
}
