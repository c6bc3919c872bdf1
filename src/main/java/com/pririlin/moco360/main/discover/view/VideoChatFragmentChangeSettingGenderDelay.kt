/*
 * Returns the gender-setting change delay from remote config as a Long on every call.
 */
package com.pririlin.moco360.main.discover.view

import com.pririlin.moco360.base.model.RemoteConfig

internal object VideoChatFragmentChangeSettingGenderDelay : () -> Long {
    override fun invoke(): Long = RemoteConfig.discoverChangeSettingGenderDelayAsLong
}
