/*
 * Builds a new SearchingForFriendFragment on every call, so each caller gets its own instance.
 */
package com.pririlin.moco360.main.view

import com.pririlin.moco360.main.discover.view.SearchingForFriendFragment

internal object SearchingForFriendFragmentFactory : (() -> SearchingForFriendFragment) {
    override fun invoke(): SearchingForFriendFragment {
        return SearchingForFriendFragment()
    }

}
