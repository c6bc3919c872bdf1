package com.pririlin.moco360.main.history

import androidx.recyclerview.widget.RecyclerView
import com.pririlin.moco360.AppRun
import com.pririlin.moco360.R
import com.pririlin.moco360.main.history.view.VideoChatHistoryAdapter
import com.pririlin.moco360.main.history.view.VideoChatHistoryFragment
import com.pririlin.moco360.main.history.view.VideoChatHistoryItemListView
import com.pririlin.moco360.main.view.MainFragment

/** The History tab of the main screen, logged in as the given user. */
class HistoryScreen(userId: Long) {
    val main = AppRun.loginAs(userId).also { Steps.tab(it, MainFragment.Tab.HISTORY) }
    val fragment: VideoChatHistoryFragment = Steps.fragment(main)
    val list: RecyclerView get() = fragment.requireView().findViewById(R.id.vpHistory)

    /** The partners of the cards listed, in order. */
    val shown get() = (list.adapter as VideoChatHistoryAdapter).data.map { it.user.id }

    fun card(position: Int = 0) = list.findViewHolderForAdapterPosition(position)!!.itemView as VideoChatHistoryItemListView

    /** Opens the action sheet of a card. */
    fun more(position: Int = 0) {
        card(position).ivMoreAction!!.performClick()
        AppRun.settle()
    }
}
