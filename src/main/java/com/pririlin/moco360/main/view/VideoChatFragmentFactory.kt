/*
 * Builds a new VideoChatFragment on every call; no instance is cached or reused.
 */
package com.pririlin.moco360.main.view

import com.pririlin.moco360.main.discover.view.VideoChatFragment

internal object VideoChatFragmentFactory : (() -> VideoChatFragment) {

    override fun invoke(): VideoChatFragment {
        return VideoChatFragment()
    }

}
