package com.pririlin.moco360.main.discover.view

internal object GiftActionHidden1 : () -> Int {
    // Same value as View.GONE
    private val value = 8

    /**
     * Returns the same constant on every call; there is no state to vary.
     */
    override fun invoke(): Int = value
}
