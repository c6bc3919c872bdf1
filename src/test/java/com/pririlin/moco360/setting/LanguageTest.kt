package com.pririlin.moco360.setting

import android.app.ActivityThread
import com.pririlin.moco360.AppRun
import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.AppSharedPreference
import com.pririlin.moco360.profile.Steps
import com.pririlin.moco360.setting.view.GeneralActivity
import com.pririlin.moco360.setting.view.LanguageActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Changing the app language: LocaleManager applies it to the screens, and Flutter gets it. */
@RunWith(RobolectricTestRunner::class)
class LanguageTest {
    @Test
    fun aChosenLanguageReloadsTheScreensInIt() {
        Steps.loginAs(1)
        Steps.tab(4)
        val settings = Steps.navigate("/settings")
        val languages = Steps.tap(R.id.tvLanguages)
        assertTrue(languages is LanguageActivity)
        assertTrue(AppRun.texts().containsAll(listOf("English", "Español", "Tiếng Việt")))
        // The current language is already chosen: tapping it keeps the list open.
        Steps.tapText("English")
        assertTrue(!languages.isFinishing)
        Steps.tapText("Tiếng Việt")
        assertTrue(languages.isFinishing)
        assertEquals("vi", AppSharedPreference.getInstance(RuntimeEnvironment.getApplication()).languageCode)

        // Back on the settings, the screen reloads in Vietnamese.
        ActivityThread.currentActivityThread().instrumentation.callActivityOnResume(settings)
        AppRun.settle()
        val reloaded = Steps.last(GeneralActivity::class.java)
        assertNotSame(settings, reloaded)
        assertEquals("vi", reloaded.resources.configuration.locales[0].language)

        // The next start hands the language to the Flutter profile.
        Steps.loginAs(1)
        val session = Steps.sentToDart().last { it.method == "setToken" }.arguments as JSONObject
        assertEquals("vi", session.getString("language"))
        assertEquals("vi", AppRun.resumed.resources.configuration.locales[0].language)
    }
}
