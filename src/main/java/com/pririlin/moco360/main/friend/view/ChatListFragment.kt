/*
 * Connects a ChatListViewModel to a RecyclerView list. onAttach takes the parent fragment as the
 * listener. onViewCreated builds the adapter and views, then subscribes the observers to the view
 * lifecycle. Chat lists from getListChat come back through getListChatObserver, which stops the
 * refresh spinner, replaces the adapter data and switches the empty placeholder. Last-online
 * results are applied only to the range of rows on screen.
 */
package com.pririlin.moco360.main.friend.view

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.pririlin.moco360.R
import com.pririlin.moco360.base.view.BaseRecyclerViewAdapter
import com.pririlin.moco360.base.view.BaseViewModelFragment
import com.pririlin.moco360.main.friend.model.BaseFriendModel
import com.pririlin.moco360.main.friend.model.OnChatItemListModelListener
import com.pririlin.moco360.main.friend.viewmodel.ChatListViewModel
import com.pririlin.moco360.main.view.MainPlaceHolderView

/**
 * The Chat page of the Friends screen: the user's private conversations, newest first, with the
 * participants' last-online status filled in as it arrives. A row opens the conversation and an
 * avatar the participant's profile. The list reloads when the page is shown, on a pull and when
 * the shared reload signal fires. The parent fragment must implement
 * OnParentFragmentInteractionListener.
 */
class ChatListFragment : BaseViewModelFragment<ChatListViewModel>(ChatListViewModel::class.java) {

    /**
     * Set in initView, which onViewCreated runs before initViewModel, so the observers that use it
     * find it set.
     */
    private lateinit var mAdapter: ChatListAdapter
    /**
     * Held only between onAttach and onDetach; the null-safe calls make taps after detach do
     * nothing.
     */
    private var mParentListener: OnParentFragmentInteractionListener? = null

    interface OnParentFragmentInteractionListener {
        fun onGoToDiscover()
        fun onOpenFriendProfile(model: BaseFriendModel)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val parent = parentFragment
        if (parent is OnParentFragmentInteractionListener) {
            mParentListener = parent
        } else {
            // Fails on attach when the fragment has no parent fragment (the message then reads
            // "null must ...") or when the parent lacks the interface.
            throw RuntimeException("$parent must implement OnParentFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mParentListener = null
    }

    override fun getScreenName(): String = "Chat list"

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_chat_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The order matters: the observers registered in initViewModel use mAdapter and the views
        // looked up here.
        initView(view)
        initViewModel()
        // Loaded ahead for the conversations opened from here.
        mViewModel.getSuggestionList()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back from a conversation reloads the list; on first show
        // this is the initial load.
        mViewModel.getListChat()
    }

    private fun initView(view: View) {
        mAdapter = ChatListAdapter(arrayListOf())
        mAdapter.setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener<OnChatItemListModelListener> {
            override fun onItemClick(view: View, obj: OnChatItemListModelListener, position: Int) {
                // The row and its avatar share one listener in ChatListItemListView, so the id of
                // the tapped view picks the action.
                if (view.id == R.id.ivAvatar) openProfile(obj) else openChat(obj)
            }
        })
        view.findViewById<RecyclerView>(R.id.rvChatList)?.run {
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
        }
        view.findViewById<SwipeRefreshLayout>(R.id.srlChatList)?.setOnRefreshListener {
            mViewModel.getListChat()
        }
        view.findViewById<MainPlaceHolderView>(R.id.mphPlaceHolder)?.run {
            tvMessage?.setText(R.string.lb_chat_list_empty)
            btnDiscover?.setOnClickListener { mParentListener?.onGoToDiscover() }
        }
    }

    private fun initViewModel() {
        mViewModel.getListChatObserver.observe(viewLifecycleOwner, Observer { uiData ->
            setRefreshing(view?.findViewById(R.id.srlChatList), false)
            // A null payload becomes an empty list, which then shows the placeholder below.
            mAdapter.setData(uiData?.data ?: arrayListOf(), true)
            view?.findViewById<View>(R.id.mphPlaceHolder)?.visibility =
                if (mAdapter.itemCount == 0) View.VISIBLE else View.GONE
        })

        mViewModel.getLastOnlineCompleteObserver.observe(viewLifecycleOwner, Observer { lastOnline ->
            val layoutManager = view?.findViewById<RecyclerView>(R.id.rvChatList)?.layoutManager
                    as? LinearLayoutManager ?: return@Observer
            // Both positions are RecyclerView.NO_POSITION (-1) when no row is laid out; a list
            // without a LinearLayoutManager drops the update.
            mAdapter.updateLastOnline(
                lastOnline,
                layoutManager.findFirstVisibleItemPosition(),
                layoutManager.findLastVisibleItemPosition()
            )
        })

        // Tied to viewLifecycleOwner, so signals that fire while the view is destroyed trigger no
        // reload.
        mViewModel.appShareData.reloadListChatObserver.observe(viewLifecycleOwner, Observer {
            mViewModel.getListChat()
        })
    }

    private fun openChat(item: OnChatItemListModelListener) {
        // Nothing opens once the fragment has lost its context.
        context?.let { PrivateChatActivity.startActivity(it, item.participantId) }
    }

    private fun openProfile(item: OnChatItemListModelListener) {
        // A throwaway BaseFriendModel that carries only the id, avatar and name from the chat row.
        mParentListener?.onOpenFriendProfile(object : BaseFriendModel() {
            override val friendId: Long = item.participantId
            override val avatarUrl: String? = item.avatarImageUrl
            override val name: String? = item.participantName
        })
    }
}
