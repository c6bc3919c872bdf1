/*
 * On click, drops focus from the message input, makes the bottom action view visible but fully
 * transparent, then calls toggleAction 200 ms later on that view.
 */
package com.pririlin.moco360.main.discover.view

import android.view.View

private class BottomActionClickListener(private val fragment: BaseVideoChatFragment) : View.OnClickListener {

    override fun onClick(view: View) {
        fragment.inputMessageView?.unfocus {}

        fragment.bottomActionView?.apply {
            alpha = 0F
            visibility = View.VISIBLE

            postDelayed(
                {
                    fragment.toggleAction()
                },
                200
            )
        }
    }
}
