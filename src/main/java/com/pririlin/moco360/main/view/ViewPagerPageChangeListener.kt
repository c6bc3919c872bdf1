/*
 * Relays the main ViewPager's scroll states and page selections to MainActivity. Each state change
 * is stored on the activity first; idle and dragging are also broadcast under one receiver action,
 * each with its own state key. Reaching idle recomputes whether swiping is allowed. A page
 * selection is posted to a new Handler, so setPageSelected runs after the pager's callback
 * returns.
 */
package com.pririlin.moco360.main.view

import android.os.Handler
import android.view.View

import androidx.viewpager.widget.ViewPager

import com.pririlin.moco360.base.model.BroadcastUtil
import com.pririlin.moco360.base.model.Logger

class ViewPagerPageChangeListener(private val activity : MainActivity)
    : ViewPager.OnPageChangeListener {

    override fun onPageScrollStateChanged(state: Int) {
        activity.mCurrentPageScrollState = state
        // The settling state falls through to else and is only stored, with no broadcast.
        when (state) {
            ViewPager.SCROLL_STATE_IDLE -> {
                BroadcastUtil.sendBroadcast(
                    activity,
                    "RECEIVER_MAIN_ACTIVITY_VIEW_PAGER_STATE",
                    HashMap<String, String>().apply {
                        this["MAIN_ACTIVITY_SCROLL_STATE_IDLE"] =
                            "MAIN_ACTIVITY_SCROLL_STATE_IDLE"
                    }
                )

                // Swiping stays locked while the video chat page is searching for a friend
                activity.onUpdateViewPagerSwipeable(
                    activity.onGetCurrentPageIndex() != 1
                            || activity.mVideoChatFragment.getSearchingFriendVisibility() != View.VISIBLE
                )
                Logger.d("SCROLL_STATE_IDLE")
            }
            ViewPager.SCROLL_STATE_DRAGGING -> {
                BroadcastUtil.sendBroadcast(
                    activity,
                    "RECEIVER_MAIN_ACTIVITY_VIEW_PAGER_STATE",
                    HashMap<String, String>().apply {
                        this["MAIN_ACTIVITY_SCROLL_STATE_DRAGGING"] =
                            "MAIN_ACTIVITY_SCROLL_STATE_DRAGGING"
                    }
                )
                Logger.d("SCROLL_STATE_DRAGGING")
            }
            else -> {
                // do nothing
            }
        }
    }

    override fun onPageSelected(pageIndex: Int) {
        // A zero delay still queues the call, so it runs after onPageSelected returns rather than
        // inside it.
        Handler().postDelayed( { activity.setPageSelected(pageIndex)} , 0)
    }

    override fun onPageScrolled(pageIndex: Int,
                                positionOffset: Float,
                                positionOffsetPixels: Int) {
        // do nothing
    }
}
