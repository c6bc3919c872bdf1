/*
 * No-argument function object that does nothing, for callers needing a callback.
 */
package com.pririlin.moco360.main.discover.view

private object EmptyUnitAction : () -> Unit {
    override fun invoke() {}
}
