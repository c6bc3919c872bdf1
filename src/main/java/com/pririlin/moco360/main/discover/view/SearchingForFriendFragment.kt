/*
 * Fragment for the friend-search screen that inflates its layout and refreshes the coin display
 * each time it resumes.
 */
package com.pririlin.moco360.main.discover.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pririlin.moco360.R
import com.pririlin.moco360.base.view.BaseViewModelFragment
import com.pririlin.moco360.main.discover.viewmodel.DiscoverViewModel

class SearchingForFriendFragment : BaseViewModelFragment<DiscoverViewModel>(DiscoverViewModel::class.java) {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_searching_for_friend, container, false)
    }

    override fun onResume() {
        super.onResume()

        // Update user coin
        val user = mViewModel.appSharedPref.userModel
        updateCoin(user)
    }

    /**
     * Returns null, so no screen name is reported for this fragment.
     */
    override fun getScreenName(): String? =
        null
}
