/*
 * Searches within a list of conversations that startActivity hands over through the intent; this
 * screen loads nothing itself. onCreate first builds a filter-enabled ConversationAdapter and only
 * then fills it from the intent, because getDataFromIntent writes to mAdapter. Text from
 * SearchFriendView goes to the adapter's Filter. Each finished filter pass recomputes which of the
 * hint, the result list and the result count are shown.
 */
package com.pririlin.moco360.main.message.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Filter

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pririlin.moco360.R
import com.pririlin.moco360.base.view.BaseRecyclerViewAdapter
import com.pririlin.moco360.base.view.BaseViewModelActivity
import com.pririlin.moco360.main.friend.view.SearchFriendView
import com.pririlin.moco360.main.message.model.ConversationModel
import com.pririlin.moco360.main.message.viewmodel.MessageViewModel

import kotlinx.android.synthetic.main.activity_search_conversation.*

import java.io.Serializable

class SearchConversationActivity : BaseViewModelActivity<MessageViewModel>(MessageViewModel::class.java) {
    override fun getScreenName(): String? {
        return null
    }

    companion object {
        private const val INTENT_CONVERSATIONS = "INTENT_CONVERSATIONS"

        /**
         * The cast picks the Serializable overload of putExtra; ArrayList is Serializable, so the
         * whole list travels in the intent.
         */
        fun startActivity(context: Context, conversations: ArrayList<ConversationModel>) {
            val intent = Intent(context, SearchConversationActivity::class.java)
            intent.putExtra(INTENT_CONVERSATIONS, conversations as Serializable)
            context.startActivity(intent)
        }
    }

    private lateinit var mAdapter: ConversationAdapter
    private lateinit var mViewManager: RecyclerView.LayoutManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_conversation)
        initView()
        getDataFromIntent()
    }

    private fun initView() {
        val userModel = mViewModel.appSharedPref.userModel

        mAdapter = ConversationAdapter(
            ArrayList(),
            mCurrentUserId = userModel?.id ?: -1L,
            mIsFilterEnable = true
        )
        mAdapter.setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener<ConversationModel> {
            override fun onItemClick(view: View, obj: ConversationModel, position: Int) {
                ConversationDetailActivity.startActivity(this@SearchConversationActivity)
            }
        })
        mViewManager = LinearLayoutManager(this)
        rvFriend?.apply {
            setHasFixedSize(true)
            layoutManager = mViewManager
            adapter = mAdapter
        }
        sfSearch?.setOnSearchEventListener(object : SearchFriendView.OnSearchEventListener {
            override fun onSearch(search: String) {
                // Android filtering runs asynchronously, so the shared filterListener updates
                // visibility only after the results are published.
                mAdapter.filter?.filter(search, filterListener)
            }

            val filterListener: Filter.FilterListener = object : Filter.FilterListener {
                override fun onFilterComplete(i: Int) {
                    showRequirementIfNeeded()
                }
            }

            // Clearing sends a null constraint through the same listener, so visibility is
            // recomputed once the filter finishes.
            override fun onClearSearch() {
                mAdapter.filter?.filter(null, filterListener)
            }

            override fun onDoneClick() {
                finish()
            }
        })
    }

    private fun getDataFromIntent() {
        val conversations: Serializable? = intent?.getSerializableExtra(INTENT_CONVERSATIONS)
        // Generic types are erased at runtime, so only ArrayList can be checked and the element
        // type is assumed, hence the unchecked cast. With no extra, the list stays empty and the
        // hint is shown.
        if (conversations != null && conversations is ArrayList<*>) {
            @Suppress("UNCHECKED_CAST")
            mAdapter.setData(conversations as ArrayList<ConversationModel>, shouldRefresh = true)
        }
        showRequirementIfNeeded()
    }

    /**
     * itemCount 0 shows tvRequirement and hides the list and count. itemCount 4 hides the hint and
     * shows the list with lb_number_results formatted with 4. The count text is set either way.
     */
    fun showRequirementIfNeeded() {
        tvRequirement?.visibility = if (mAdapter.itemCount == 0) View.VISIBLE else View.GONE
        rvFriend?.visibility = if (mAdapter.itemCount > 0) View.VISIBLE else View.GONE
        tvNumberResult?.visibility = if (mAdapter.itemCount > 0) View.VISIBLE else View.GONE
        tvNumberResult?.text =
            getString(R.string.lb_number_results, mAdapter.itemCount)
    }
}
