/*
 * Function object that always returns View.GONE when invoked.
 */
package com.pririlin.moco360.main.discover.view

import android.view.View

private object GoneVisibilityC : () -> Int {
    override fun invoke(): Int = View.GONE
}
