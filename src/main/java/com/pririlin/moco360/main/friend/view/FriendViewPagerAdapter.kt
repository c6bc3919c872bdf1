/*
 * Keeps fragments in the order addFragment receives them and serves them by position to a
 * ViewPager. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT means only the currently shown page reaches the
 * resumed state.
 */
package com.pririlin.moco360.main.friend.view

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.pririlin.moco360.base.view.BaseFragment

class FriendViewPagerAdapter<T : BaseFragment>(fm: FragmentManager) : FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private val mLock = Any()
    private val mPages = arrayListOf<T>()

    override fun getItem(position: Int) = mPages[position]
    override fun getCount() = mPages.size

    fun addFragment(fragment: T) {
        synchronized(mLock) {
            mPages.add(fragment)
        }
    }
}
