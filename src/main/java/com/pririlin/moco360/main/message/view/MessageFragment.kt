/*
 * Shows the conversation list. On view creation it subscribes to the view model's conversation
 * stream, builds the adapter and click handlers, and then requests conversations. Each response
 * either replaces the adapter data or reports an error. After that the placeholder and list
 * visibility is recomputed and the refresh indicator is stopped. The host must implement
 * OnFragmentInteractionListener, which the empty-state discover button calls.
 */
package com.pririlin.moco360.main.message.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.WrapperResponseModel
import com.pririlin.moco360.base.view.BaseRecyclerViewAdapter
import com.pririlin.moco360.base.view.BaseViewModelFragment
import com.pririlin.moco360.main.message.model.ConversationModel
import com.pririlin.moco360.main.message.model.ConversationResponseModel
import com.pririlin.moco360.main.message.viewmodel.MessageViewModel
import com.pririlin.moco360.setting.view.GeneralActivity

import kotlinx.android.synthetic.main.fragment_message.*

class MessageFragment : BaseViewModelFragment<MessageViewModel>(MessageViewModel::class.java) {

    interface OnFragmentInteractionListener {
        fun onGoToDiscover()
    }

    // Set in onAttach from the host context and cleared in onDetach, so the fragment keeps no
    // reference to the activity after detaching.
    private var mListener: OnFragmentInteractionListener? = null
    private lateinit var mAdapter: ConversationAdapter
    private lateinit var mViewManager: RecyclerView.LayoutManager

    override fun getScreenName(): String? =
        null

    // Throws a RuntimeException when the host does not implement the listener, so mListener is
    // non-null for as long as the fragment is attached.
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_message, container, false)
    }

    // Order matters because the observer set in initViewModel writes to mAdapter, which initView
    // assigns next. LiveData delivers only once the view lifecycle is started, and by then both
    // have run. The first load shows the refresh indicator.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViewModel()
        initView()
        reloadConversation()
    }

    // Fetches again without turning on the refresh indicator, and only while the fragment is
    // added; params are ignored.
    override fun onReloadData(vararg params: Any) {
        if (isAdded) {
            reloadConversation(isRefreshing = false)
        }
    }

    private fun initViewModel() {
        if (isActivityFinishing()) {
            return
        }
        mViewModel.getConversationsObserver.observe(
            viewLifecycleOwner,
            Observer<WrapperResponseModel<ConversationResponseModel>> { responseModel ->
                val data = responseModel?.model?.conversations
                // A non-null list, even an empty one, replaces the adapter contents. The error
                // branch runs only when no list came back and the wrapper reports an error.
                if (data != null) {
                    mAdapter.setData(responseModel.model?.conversations!!, shouldRefresh = true)
                } else if (responseModel != null && responseModel.hasError()) {
                    onResponseError(
                        clRoot,
                        R.string.msg_getting_data_from_server_failed,
                        responseModel.error
                    )
                }

                // Runs after success, error or an empty response alike, so the indicator turned on
                // by reloadConversation is cleared on every delivery.
                showPlaceHolderIfNeeded()
                setRefreshing(false)
            })
    }

    private fun initView() {
        if (isActivityFinishing()) {
            return
        }
        val userModel = mViewModel.appSharedPref.userModel

        // Falls back to -1L as the current user id when the shared preferences hold no user model.
        mAdapter = ConversationAdapter(
            ArrayList(),
            mCurrentUserId = userModel?.id ?: -1L
        )
        mAdapter.setOnItemClickListener(object :
            BaseRecyclerViewAdapter.OnItemClickListener<ConversationModel> {
            override fun onItemClick(view: View, obj: ConversationModel, position: Int) {
                context?.let {
                    ConversationDetailActivity.startActivity(it)
                }
            }
        })

        mViewManager = LinearLayoutManager(context)
        rvMessage?.apply {
            setHasFixedSize(true)
            layoutManager = mViewManager
            adapter = mAdapter
        }

        tvSearch?.setOnClickListener {
            context?.let {
                // Passes the adapter's current list, so the search screen works on what was
                // already loaded here.
                SearchConversationActivity.startActivity(it, mAdapter.data)
            }
        }

        ivSetting?.setOnClickListener {
            context?.let {
                val intent = Intent(it, GeneralActivity::class.java)
                it.startActivity(intent)
            }
        }

        mphPlaceHolder?.btnDiscover?.setOnClickListener {
            mListener?.onGoToDiscover()
        }
    }

    private fun reloadConversation(isRefreshing: Boolean = true) {
        setRefreshing(isRefreshing)
        mViewModel.getConversations()
    }

    // Exactly one of the placeholder and the swipe-refresh list is visible: itemCount 0 shows the
    // placeholder, and itemCount 3 shows the list.
    private fun showPlaceHolderIfNeeded() {
        mphPlaceHolder?.visibility = if (mAdapter.itemCount == 0) View.VISIBLE else View.GONE
        srlMessage?.visibility = if (mAdapter.itemCount > 0) View.VISIBLE else View.GONE
    }

    @Synchronized
    private fun setRefreshing(isRefreshing: Boolean) {
        setRefreshing(srlMessage, isRefreshing)
    }
}
