package com.pririlin.moco360.main.message

import androidx.recyclerview.widget.RecyclerView
import com.pririlin.moco360.AppRun
import com.pririlin.moco360.main.history.Steps
import com.pririlin.moco360.R
import com.pririlin.moco360.main.message.view.ConversationAdapter
import com.pririlin.moco360.main.message.view.MessageFragment

/**
 * The conversation list. No page of the main screen creates it, so it opens the way its
 * host expects: in MainActivity, which implements its listener.
 */
class MessageScreen(private val userId: Long) {
    val main = Steps.login(userId)
    val fragment = MessageFragment().also {
        main.supportFragmentManager.beginTransaction().add(android.R.id.content, it).commitNow()
        AppRun.settle()
    }
    val list: RecyclerView get() = fragment.requireView().findViewById(R.id.rvMessage)

    /** The other members of the conversations listed, in order. */
    val shown get() = (list.adapter as ConversationAdapter).data.map { c -> c.members.first { it.id != userId }.id }
}
