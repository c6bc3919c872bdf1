/*
 * A screen that lists the friends passed in through its launch intent and narrows them as the user
 * types in the search view. onCreate sets up the shared-element transition, inflates the layout,
 * wires the adapter and search listener in initView, and then loads the intent data. That order
 * matters because getDataFromIntent writes into the adapter that initView creates. Every filter
 * run ends in showRequirementIfNeeded, which toggles the empty-state text, the list and the result
 * count from the adapter's item count. The companion's startActivity builds the intent and
 * scene-transition options for opening this screen.
 */
package com.pririlin.moco360.main.friend.view

import android.annotation.TargetApi
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.transition.Transition
import android.view.View
import android.widget.Filter
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pririlin.moco360.R
import com.pririlin.moco360.base.view.BaseRecyclerViewAdapter
import com.pririlin.moco360.base.view.BaseViewModelActivity
import com.pririlin.moco360.main.friend.model.BaseFriendModel
import com.pririlin.moco360.main.friend.model.FriendModel
import com.pririlin.moco360.main.friend.viewmodel.FriendViewModel
import com.pririlin.moco360.profile.view.ProfileActivity
import java.util.ArrayList

class SearchFriendActivity : BaseViewModelActivity<FriendViewModel>(FriendViewModel::class.java) {

    private lateinit var mViewManager: RecyclerView.LayoutManager

    private lateinit var mAdapter: SearchFriendAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupTransition(
            R.transition.search_view_transition,
            R.transition.search_view_transition
        )
        setContentView(R.layout.activity_search_friend)

        initView()
        getDataFromIntent()
    }

    override fun getScreenName(): String {
        return "Search friend"
    }

    private fun initView() {
        mAdapter = SearchFriendAdapter(arrayListOf())
        // The last argument tells the profile screen whether the tapped entry is a FriendModel
        // rather than another BaseFriendModel subtype.
        mAdapter.setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener<BaseFriendModel> {
            override fun onItemClick(view: View, obj: BaseFriendModel, position: Int) {
                ProfileActivity.startActivity(this@SearchFriendActivity, obj.friendId, obj is FriendModel)
            }
        })
        mViewManager = LinearLayoutManager(this)

        // The lookups are null-safe, so a layout without these ids leaves that part unwired
        // instead of crashing.
        findViewById<RecyclerView?>(R.id.rvFriend)?.apply {
            setHasFixedSize(true)
            layoutManager = mViewManager
            adapter = mAdapter
        }

        findViewById<SearchFriendView?>(R.id.sfSearch)?.apply {
            setOnSearchEventListener(object : SearchFriendView.OnSearchEventListener {
                // Runs after each filter pass completes. It reads the current constraint back from
                // the search view, so the count label follows the text now in the field.
                val filterListener = Filter.FilterListener {
                    showRequirementIfNeeded(this@SearchFriendActivity.findViewById<SearchFriendView?>(R.id.sfSearch)?.constraint)
                }
                override fun onSearch(search: String) {
                    // If the adapter returns no filter, nothing is filtered and the visibility
                    // update never runs.
                    mAdapter.filter?.filter(search, filterListener)
                }

                override fun onDoneClick() {
                    this@SearchFriendActivity.onBackPressed()
                }

                override fun onClearSearch() {
                    // Clearing goes through the same filter path with a null constraint, so the
                    // listener still refreshes the empty state and the count.
                    mAdapter.filter?.filter(null, filterListener)
                }

            })
        }

        // Tags the search field with VIEW_NAME_SEARCH, the public name a launching screen can pair
        // with its own view so that this field becomes the shared-element target.
        findViewById<SearchFriendView?>(R.id.sfSearch)?.etSearch?.also {
            ViewCompat.setTransitionName(it, VIEW_NAME_SEARCH)
        }

        // Window transitions exist only from Lollipop on, which is why the listener is added only
        // on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            addTransitionListener()
        }
    }

    private fun getDataFromIntent() {
        // Only an ArrayList extra is used; a missing extra or one of another type leaves the
        // adapter with the empty list it was built with.
        intent?.getSerializableExtra(INTENT_FRIENDS)?.also {
            if (it is ArrayList<*>) {
                mAdapter.setData(it as ArrayList<BaseFriendModel>, true)
            }
        }

        // Passing null keeps the result count hidden on first display, while the empty-state text
        // or the list reflects the initial data.
        showRequirementIfNeeded(null)
    }

    /**
     * Example: with 3 items left after filtering and a constraint of "ab", the requirement text is
     * hidden, the list and the count label are shown, and the label is formatted with 3. With 0
     * items, the requirement text replaces the list.
     */
    fun showRequirementIfNeeded(constraint: String?) {
        findViewById<TextView?>(R.id.tvRequirement)?.apply {
            visibility = if (mAdapter.itemCount == 0) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }

        findViewById<RecyclerView?>(R.id.rvFriend)?.apply {
            visibility = if (mAdapter.itemCount > 0) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }

        findViewById<TextView?>(R.id.tvNumberResult)?.apply {
            // TextUtils.isEmpty treats null and "" alike, so the count appears only while there is
            // search text.
            visibility = if (TextUtils.isEmpty(constraint)) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }

        findViewById<TextView?>(R.id.tvNumberResult)?.apply {
            text = getString(R.string.lb_number_results, mAdapter.itemCount)
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun addTransitionListener(): Boolean {
        window.sharedElementEnterTransition?.apply {
            addListener(object : Transition.TransitionListener {

                // The listener removes itself on end or cancel, so it serves a single transition
                // run.
                override fun onTransitionEnd(transition: Transition?) {
                    transition?.removeListener(this)
                }

                override fun onTransitionStart(transition: Transition?) {
                    // Do nothing
                }

                override fun onTransitionCancel(transition: Transition?) {
                    transition?.removeListener(this)
                }

                override fun onTransitionPause(transition: Transition?) {
                    // Do nothing
                }

                override fun onTransitionResume(transition: Transition?) {
                    // Do nothing
                }

            })
            return true
        }
        return false
    }

    companion object {
        const val VIEW_NAME_SEARCH: String = "VIEW_NAME_SEARCH"
        private const val INTENT_FRIENDS: String = "INTENT_FRIENDS"

        /**
         * Callers supply view-and-name pairs for the shared elements. The friends list travels as
         * a Serializable extra under INTENT_FRIENDS and is read back in getDataFromIntent.
         */
        fun startActivity(
            activity: Activity,
            friends: ArrayList<FriendModel>,
            vararg pair: androidx.core.util.Pair<View, String>
        ) {
            val intent = Intent(activity, SearchFriendActivity::class.java).apply {
                putExtra(INTENT_FRIENDS, friends)
            }
            val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                activity,
                *pair
            )

            ActivityCompat.startActivity(activity, intent, options.toBundle())
        }
    }
}
