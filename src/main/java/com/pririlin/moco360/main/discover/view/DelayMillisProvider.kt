/*
 * Function object returning the delay fixed at construction on every call.
 */
package com.pririlin.moco360.main.discover.view

private class DelayMillisProvider(private val delayMillis: Long) : () -> Long {
    override fun invoke(): Long = delayMillis
}
