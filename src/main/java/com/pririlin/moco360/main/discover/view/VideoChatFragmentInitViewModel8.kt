package com.pririlin.moco360.main.discover.view

/**
 * No-op callback; invoking it does nothing and returns Unit.
 */
internal object VideoChatFragmentInitViewModel8 : () -> Unit {
    override fun invoke() = Unit
}
