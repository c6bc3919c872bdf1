/*
 * Measures a view's left or top offset within an ancestor by adding each level's position up the
 * parent chain, and casts a view to a reified type or returns null.
 */
package com.pririlin.moco360.extention

import android.view.View

fun View.getRelativeStart(toView: View): Int {
    return if (parent === toView) {
        left
    } else if (parent is View) {
        left + (parent as View).getRelativeStart(toView)
    } else {
        // If toView is not an ancestor, the sum stops at the root view.
        0
    }
}

fun View.getRelativeTop(toView: View): Int {
    return if (parent === toView) {
        top
    } else if (parent is View) {
        top + (parent as View).getRelativeTop(toView)
    } else {
        0
    }
}

inline fun <reified T : Any> View.ofType(): T? {
    return if (this is T) {
        this
    } else {
        null
    }
}
