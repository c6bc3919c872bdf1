/*
 * Start-capture callback that does nothing when invoked and returns Unit.
 */
package com.pririlin.moco360.main.discover.view

internal object VideoChatFragmentVerifyGenderStartCapture : () -> Unit {
    override fun invoke() = Unit
}
