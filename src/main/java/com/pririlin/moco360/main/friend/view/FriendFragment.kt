/*
 * Hosts a two-tab friends screen: a view pager with a friend list page and a chat list page, plus
 * tab buttons that switch between them. Callbacks from both child pages are passed on to the
 * hosting activity, which onAttach requires to implement OnFragmentInteractionListener.
 * onViewCreated builds the pager, wires the click handlers, then selects page 0. selectPage keeps
 * the tab styling and the pager position in step. The chat tab shows an intro dialog until a
 * shared preference flag is cleared when that dialog is dismissed.
 */
package com.pririlin.moco360.main.friend.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.core.util.Pair

import com.pririlin.moco360.R
import com.pririlin.moco360.base.view.BaseFragment
import com.pririlin.moco360.base.view.BaseViewModelFragment
import com.pririlin.moco360.main.friend.model.BaseFriendModel
import com.pririlin.moco360.main.friend.viewmodel.FriendViewModel
import kotlinx.android.synthetic.main.fragment_friend.*

class FriendFragment : BaseViewModelFragment<FriendViewModel>(FriendViewModel::class.java),
    FriendListFragment.OnParentFragmentInteractionListener,
    ChatListFragment.OnParentFragmentInteractionListener {
    // lateinit because it is only built in setupViewPager, which onViewCreated calls before
    // anything else reads it.
    private lateinit var mViewPagerAdapter: FriendViewPagerAdapter<BaseFragment>
    // Set in onAttach and cleared in onDetach, so forwarded callbacks do nothing while the
    // fragment is detached.
    private var mListener: OnFragmentInteractionListener? = null

    // Lazy, so the pager and the search click share this one instance across the fragment's
    // lifetime.
    private val mFriendListFragment by lazy { FriendListFragment() }

    private val mChatListFragment by lazy { ChatListFragment() }

    // Fails fast with a RuntimeException if the host does not implement the listener, rather than
    // dropping callbacks silently later.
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
        return inflater.inflate(R.layout.fragment_friend, container, false)
    }

    // setupViewPager must run before selectPage, because selectPage sets the pager's current item.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViewPager()
        initView()
        selectPage(0)
    }

    // These three overrides pass the child pages' events straight to the activity listener.
    override fun onGetUserModel() {
        mListener?.onGetUserModel()
    }

    override fun onOpenFriendProfile(model: BaseFriendModel) {
        mListener?.onOpenFriendProfile(model)
    }

    override fun onGoToDiscover() {
        mListener?.onGoToDiscover()
    }

    override fun getScreenName(): String = "Friend list"

    interface OnFragmentInteractionListener {
        fun onGetUserModel()
        fun onOpenFriendProfile(model: BaseFriendModel)
        fun onGoToDiscover()
    }

    private fun initView() {
        // Skips wiring the handlers when the activity is already finishing.
        if (isActivityFinishing()) return

        ivAddFriend?.setOnClickListener {
            context?.startActivity(Intent(context, AddFriendActivity::class.java))
        }

        // Hands the friend list's current data to the search screen, with the search view as a
        // shared element named VIEW_NAME_SEARCH.
        tvSearch?.setOnClickListener { view ->
            activity?.let {
                SearchFriendActivity.startActivity(
                    it,
                    mFriendListFragment.getAllFiend(),
                    Pair(view, "VIEW_NAME_SEARCH")
                )
            }
        }

        btnFriendList?.setOnClickListener {
            selectPage(0)
        }

        btnChat?.setOnClickListener {
            // The dialog only clears the flag when it is dismissed, so the intro shows again on
            // each chat tap until then. The page switch below runs either way.
            if(mViewModel.appSharedPref.isShowChatIntro){
                context?.let {
                    val dialog = ChatIntroDialog(it)
                    dialog.show()

                    dialog.setOnDismissListener {
                        mViewModel.appSharedPref.isShowChatIntro = false
                    }
                }
            }
            selectPage(1)
        }
    }

    private fun setupViewPager() {
        mViewPagerAdapter = FriendViewPagerAdapter((childFragmentManager))
        mViewPagerAdapter.addFragment(mFriendListFragment)
        mViewPagerAdapter.addFragment(mChatListFragment)
        vpSwipe?.apply {
            isSwipeable = false
            // With two pages, a limit of 1 keeps both the friend list and the chat list alive.
            offscreenPageLimit = 1
            adapter = mViewPagerAdapter
        }
    }

    // Only 0 (friends) and 1 (chat) restyle the tabs. The selected tab gets white text, a visible
    // underline and a non-clickable container. The other tab gets the unselected colour, a hidden
    // underline and a clickable container.
    fun selectPage(page: Int) {
        // Returns without changing anything when the fragment has no context, so the pager
        // position is not changed either.
        val context = this.context ?: return

        when (page) {
            0 -> {
                // lnFriendList
                lnFriendList?.isClickable = false
                // lnChat
                lnChat?.isClickable = true

                // tvFriendListLine
                tvFriendListLine?.visibility = View.VISIBLE
                // tvChatLine
                tvChatLine?.visibility = View.INVISIBLE

                // btnFriendList
                btnFriendList?.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.white
                    )
                )
                // btnChat
                btnChat?.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.in_app_product_unselected_tab_text
                    )
                )
            }
            1 -> {
                // lnFriendList
                lnFriendList?.isClickable = true
                // lnChat
                lnChat?.isClickable = false

                // tvFriendListLine
                tvFriendListLine?.visibility = View.INVISIBLE
                // tvChatLine
                tvChatLine?.visibility = View.VISIBLE

                // btnFriendList
                btnFriendList?.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.in_app_product_unselected_tab_text
                    )
                )
                // btnChat
                btnChat?.setTextColor(ContextCompat.getColor(context, R.color.white))
            }
        }

        // Runs for any page value, including ones that the when block ignores.
        vpSwipe?.currentItem = page
    }
}
