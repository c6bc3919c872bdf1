/*
 * Pager adapter serving fragments in the order they were added; with
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page is moved to the resumed state.
 */
package com.pririlin.moco360.store.view

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.pririlin.moco360.base.view.BaseFragment

import java.util.ArrayList

class InAppProductAdapter<T : BaseFragment>(fm: androidx.fragment.app.FragmentManager) :
    FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val mPages = ArrayList<T>()
    private val mLock = Any()

    /**
     * A position outside the added pages throws IndexOutOfBoundsException.
     */
    override fun getItem(position: Int) = mPages[position]

    override fun getCount() = mPages.size

    fun addFragment(fragment: T) {
        synchronized(mLock) {
            mPages.add(fragment)
        }
    }
}
