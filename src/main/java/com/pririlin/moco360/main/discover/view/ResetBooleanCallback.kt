/*
 * Boolean callback that ignores its argument and does nothing.
 */
package com.pririlin.moco360.main.discover.view

private object ResetBooleanCallback : (Boolean) -> Unit {
    override fun invoke(result: Boolean) {}
}
