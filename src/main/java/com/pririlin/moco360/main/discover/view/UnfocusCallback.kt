/*
 * Boolean callback with an empty body; invoking it has no effect.
 */
package com.pririlin.moco360.main.discover.view

private object UnfocusCallback : (Boolean) -> Unit {
    override fun invoke(isFocused: Boolean) {

    }
}
