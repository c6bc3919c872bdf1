/*
 * Callback that does nothing when invoked and returns Unit.
 */
package com.pririlin.moco360.main.discover.view

internal object VideoChatFragmentShowSessionTimerTipsInternal1 : () -> Unit {
    override fun invoke() = Unit
}
