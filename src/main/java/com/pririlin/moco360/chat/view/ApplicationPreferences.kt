package com.pririlin.moco360.chat.view

import com.pririlin.moco360.base.model.RemoteConfig

/**
 * App-wide chat settings, read from Remote Config at each call.
 */
object ApplicationPreferences {

    class AppSettings(val enableTranslationServices: Boolean)

    fun getAppSettings(): AppSettings? = AppSettings(RemoteConfig.isTranslationEnabled())
}
