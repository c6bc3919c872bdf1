/*
 * Behavior for transient bottom bars that refuses swipe-to-dismiss for every view.
 */
package com.pririlin.moco360.base.view

import android.view.View
import com.google.android.material.snackbar.BaseTransientBottomBar

class DisableSwipeBehavior : BaseTransientBottomBar.Behavior() {
    override fun canSwipeDismissView(view: View): Boolean {
        return false
    }
}
