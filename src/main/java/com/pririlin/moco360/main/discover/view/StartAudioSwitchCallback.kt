/*
 * Singleton callback receiving audio devices and the selected device; invoking it ignores both.
 */
package com.pririlin.moco360.main.discover.view

import com.twilio.audioswitch.AudioDevice

internal object StartAudioSwitchCallback : (
    List<AudioDevice>,
    AudioDevice
) -> Unit {
    override fun invoke(devices: List<AudioDevice>, selectedDevice: AudioDevice) {
    }
}
