/*
 * When run, applies one visibility value to the group and then to every direct child of the
 * fragment's local container, skipping the children when that container is null.
 */
package com.pririlin.moco360.main.discover.view

import android.view.ViewGroup

private class LocalContainerVisibilityRunnable(
    private val group: ViewGroup,
    private val fragment: BaseVideoChatFragment,
    private val visibility: Int,
    private val delayMillis: Long
) : Runnable {
    override fun run() {
        group.visibility = visibility
        fragment.localContainer?.apply {
            for (i in 0 until childCount) {
                getChildAt(i)?.visibility = visibility
            }
        }

    }
}
