/*
 * Supplies pager pages by calling the given callback for each position, and records in a map the
 * position each returned fragment was created for. When isUsingCustomAdapter is true,
 * getItemPosition answers from that map; otherwise the pager's default answer is used.
 */
package com.pririlin.moco360.main.view

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class MainAdapter<T: Fragment>(
      fm: FragmentManager,
      private val pageSize: Int,
      private val getFragmentCallback: (position: Int) -> T)
   : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
   private val mMapPosition = hashMapOf<T, Int>()
   var isUsingCustomAdapter = false

   override fun getItem(position: Int): T {
      return getFragmentCallback.invoke(position).also {
         mMapPosition[it] = position
      }
   }

   override fun getCount(): Int {
      return pageSize
   }

   override fun getItemPosition(obj: Any): Int {
      return if (isUsingCustomAdapter)
         when(obj) {
            is Fragment -> {
               // Fragments that getItem never returned are not in the map, so they fall back to
               // POSITION_UNCHANGED.
               mMapPosition[obj] ?: POSITION_UNCHANGED
            }

            else -> {
               POSITION_UNCHANGED
            }
         }
      else
         super.getItemPosition(obj)
   }
}
