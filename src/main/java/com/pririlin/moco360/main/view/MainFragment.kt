/*
 * Hosts the main screen: a ViewPager with swiping turned off, holding four pages (history,
 * discover, friends, profile), driven by a bottom navigation whose positions the Tab enum names.
 * The first tab, Games, opens a web survey instead of a page. Tab and page indices differ by one
 * for every tab except Games, and tabPositionToPagePosition converts between them. The chosen tab
 * is kept in the view model's cachedTabIndex and restored at setup. Selecting a tab also tells the
 * host, through OnFragmentInteractionListener, how to style its toolbar and pager. Effect-list
 * show and hide animations toggle the shared Discover fragment's action container together with
 * the toolbar and bottom bar.
 */
package com.pririlin.moco360.main.view

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationAdapter
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.pririlin.moco360.R
import com.pririlin.moco360.analytic.GameSurveyAnalytic
import com.pririlin.moco360.base.model.DeviceUtils
import com.pririlin.moco360.base.model.Gender
import com.pririlin.moco360.base.model.ImageUtils
import com.pririlin.moco360.base.model.Logger
import com.pririlin.moco360.base.view.BaseFragment
import com.pririlin.moco360.base.view.BaseViewModelFragment
import com.pririlin.moco360.base.view.NonSwipeableViewPager
import com.pririlin.moco360.base.view.ToolbarView
import com.pririlin.moco360.base.view.WebViewActivity
import com.pririlin.moco360.flutter.ProfileFragment
import com.pririlin.moco360.main.discover.model.EffectModel
import com.pririlin.moco360.main.discover.view.DiscoverFragment
import com.pririlin.moco360.main.discover.view.EffectListView
import com.pririlin.moco360.main.friend.view.FriendFragment
import com.pririlin.moco360.main.friend.view.FriendIntroDialog
import com.pririlin.moco360.main.history.view.VideoChatHistoryFragment
import com.pririlin.moco360.main.viewmodel.MainFragmentViewModel
import com.pririlin.moco360.profile.view.ProfileActivity
import io.flutter.embedding.android.FlutterActivity

/**
 * Also serves as parent listener for DiscoverFragment and ProfileFragment, forwarding their
 * verified-female and refresh-profile events to the host.
 */
class MainFragment : BaseViewModelFragment<MainFragmentViewModel>(MainFragmentViewModel::class.java),
    DiscoverFragment.OnParentFragmentInteractionListener, ProfileFragment.OnParentFragmentInteractionListener {
    /**
     * Host callback target, set in onAttach and cleared in onDetach; every use is null-safe, so
     * callbacks arriving after detach are dropped.
     */
    private var mListener: OnFragmentInteractionListener? = null
    /**
     * Created in setupViewPager; it is lateinit, so reading count before then throws.
     */
    private lateinit var mAdapter: MainAdapter<Fragment>
    /**
     * One Discover instance for every request of the Discover page, so this fragment's effect-list
     * code and onResume talk to a single object rather than a fresh one per call.
     */
    private val mDiscoverFragment by lazy { DiscoverFragment() }

    /**
     * Pager indices; each Tab value is its Page value plus one, because Games has no page.
     */
    private enum class Page(val value: Int) {
        HISTORY(0),
        DISCOVER(1),
        FRIEND(2),
        PROFILE(3),
    }

    companion object {
        /**
         * These are bottom-navigation indices (2 and 3), not pager indices.
         */
        val DISCOVER_ITEM_POSITION = Tab.DISCOVER.value
        val FRIEND_LIST_ITEM_POSITION = Tab.FRIEND.value
        /**
         * Passed to MainAdapter as the page count; it matches the four Page entries.
         */
        private const val NUMBER_OF_PAGE = 4
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement the listener; attaching to anything else fails at once with
        // RuntimeException.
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

    override fun initViewModelUsingActivity(): FragmentActivity? = activity

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_main, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun getScreenName(): String? = null

    override fun getToolbarView() = view?.findViewById<ToolbarView>(R.id.tbTopBar)

    override fun getBottomView() = view?.findViewById<AHBottomNavigation>(R.id.bnvMainNavigation)

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        // Passes the hint on to the current page's fragment, but only when the current item is
        // within the adapter range and that fragment is added.
        view?.findViewById<NonSwipeableViewPager>(R.id.vpMain)?.let { viewPager ->
            viewPager.currentItem.takeIf { it in 0 until mAdapter.count }?.run {
                getFragmentByPosition(this).takeIf { it.isAdded }?.setUserVisibleHint(isVisibleToUser)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Receivers registered in onResume are removed here, so they only run while this fragment
        // is resumed.
        unregisterVerifiedFemaleReceiver()
        unregisterUpdateUserInfoReceiver()
    }

    override fun onResume() {
        super.onResume()
        view?.findViewById<NonSwipeableViewPager>(R.id.vpMain)?.let { viewPager ->
            if (viewPager.currentItem == 1 && view?.findViewById<EffectListView>(R.id.flvEffectList)?.isVisible == true) {
                view?.findViewById<EffectListView>(R.id.flvEffectList)
                    ?.updateSelectedItem(mViewModel.rtcClient.lastSelectedEffectId)
            }
        }
        registerVerifiedFemaleReceiver()

        // One-shot flag: it is cleared before the host is notified, so the verified-female
        // callback fires once per server verification.
        if (mViewModel.appShareData.isVerifiedFemaleByServer) {
            mViewModel.appShareData.isVerifiedFemaleByServer = false
            mListener?.onVerifiedFemale()
        }
        updateToolbarView()
        registerUpdateUserInfoReceiver()
    }

    /**
     * Refreshes the coin display and the Friend tab badge; a missing user or count yields "0",
     * which updateBottomNavigationBadge does not show as a number.
     */
    override fun onUpdateCoin() {
        updateCoin(mViewModel.appSharedPref.userModel)
        updateBottomNavigationBadge(
            view?.findViewById(R.id.bnvMainNavigation),
            Tab.FRIEND.value,
            mViewModel.appSharedPref.userModel?.friendRequestCountAsString ?: "0"
        )
    }

    override fun onVerifiedFemale() {
        mListener?.onVerifiedFemale()
    }

    override fun onProfileClick(v: View) {
        // Selecting the tab this way runs the same tab-selected listener as a user tap, including
        // the toolbar and status-bar changes.
        view?.findViewById<AHBottomNavigation>(R.id.bnvMainNavigation)?.setCurrentItem(Tab.PROFILE.value)
    }

    override fun onCoinsClick(v: View) {
        // Verified idols open the gifts web page with the API token and device id in the query;
        // verified users who are not idols get no action; all others fall back to the base
        // handler.
        with(mViewModel.appSharedPref) {
            when {
                userModel?.isVerifiedFemale == true -> {
                    if (userModel?.isIdol == true) {
                        val url = "https://api.example/app/gifts?token=" + "$apiToken&device-id=${
                            DeviceUtils.getDeviceId(
                                v.context
                            )
                        }"
                        // Only the part before '?' is logged, so the token and device id in the
                        // query never reach the log.
                        Logger.d("MainFragment -> url: ${url.substringBefore('?')}")
                        WebViewActivity.startActivity(v.context, url, "", null)
                    }
                }
                else -> super.onCoinsClick(v)
            }
        }
    }

    private fun initView() {
        if (isActivityFinishing()) return

        // Order matters: the tab listener installed by setupBottomNavigation reads mAdapter, which
        // only setupViewPager creates.
        initToolbarView()
        initEffectList()
        setupViewPager()
        setupBottomNavigation()
        updateToolbarView()
    }

    /**
     * Update user profile and extension
     */
    private fun updateToolbarView() {
        val user = mViewModel.appSharedPref.userModel
        val ext = user?.extension
        ImageUtils.loadCircleImage(view?.findViewById<ToolbarView>(R.id.tbTopBar)?.ivProfile, user?.avatarUrl ?: "")
        view?.findViewById<ToolbarView>(R.id.tbTopBar)?.setPremium(user?.isPremium == true)
        // Also refreshes coins and the Friend badge through onUpdateCoin.
        onUpdateCoin()
        ext?.let {
            // The level image skips Glide's disk cache, so a changed level badge is loaded again
            // rather than read from disk.
            ImageUtils.loadImage(
                view?.findViewById<ToolbarView>(R.id.tbTopBar)?.ivProfileLevel,
                it.image,
                diskCacheStrategy = DiskCacheStrategy.NONE
            )
            view?.findViewById<ToolbarView>(R.id.tbTopBar)?.setUserLevel(it.level)
            view?.findViewById<ToolbarView>(R.id.tbTopBar)?.setUserLevelProgress(it.progress)
        }
    }

    private fun getFragmentByPosition(position: Int): Fragment {
        // Discover always gets the lazy shared instance, while History, Friend and Profile get a
        // new fragment on each call; any unmatched position falls through to History. Profile is
        // built on the cached Flutter engine named by a string resource.
        return when (position) { // 0th position will call the constructor.
            Page.FRIEND.value -> {
                FriendFragment()
            }

            Page.DISCOVER.value -> {
                mDiscoverFragment
            }

            Page.PROFILE.value -> {
                ProfileFragment.withCachedEngine(getString(R.string.flutter_engine_id)).build()
            }

            else -> {
                VideoChatHistoryFragment()
            }
        }
    }

    private fun setupViewPager() {
        mAdapter = MainAdapter(childFragmentManager, NUMBER_OF_PAGE) { position ->
            getFragmentByPosition(position)
        }
        view?.findViewById<NonSwipeableViewPager>(R.id.vpMain)?.apply {
            // Keeps two pages on each side of the current one loaded; swiping is off, so only the
            // bottom navigation changes pages.
            offscreenPageLimit = 2
            isSwipeable = false
            adapter = mAdapter
            // Restores the last tab. For example, cachedTabIndex 3 (Friend) opens page 2, while
            // Games (0), a negative index or any other unmapped value opens Discover (page 1).
            currentItem = tabPositionToPagePosition(mViewModel.cachedTabIndex, Page.DISCOVER.value)
        }
    }

    fun reloadPageData(pagePosition: Int) {
        // Positions outside 0..count-1 are ignored. Only BaseFragment pages are reloaded: the page
        // the pager holds (instantiateItem returns it), not a new one from getFragmentByPosition.
        val viewPager = view?.findViewById<NonSwipeableViewPager>(R.id.vpMain) ?: return
        if (pagePosition in 0 until mAdapter.count) {
            mAdapter.instantiateItem(viewPager, pagePosition).takeIf { (it is BaseFragment) }?.let { fragment ->
                (fragment as BaseFragment).onReloadData()
            }
        }
    }

    private fun setupBottomNavigation() {
        // Tab items come from this menu resource, and the Tab enum values are used as positions in
        // it.
        AHBottomNavigationAdapter(activity, R.menu.main_navigation_items)
            .setupWithBottomNavigation(view?.findViewById(R.id.bnvMainNavigation))

        view?.findViewById<AHBottomNavigation>(R.id.bnvMainNavigation)?.apply {
            titleState = AHBottomNavigation.TitleState.ALWAYS_SHOW
            titleTypeface = ResourcesCompat.getFont(this.context, R.font.ff_mark_pro_font)
            setTitleTextSizeInSp(14.0f, 14.0f)

            updateBottomNavigationBadge(
                this,
                Tab.FRIEND.value,
                mViewModel.appSharedPref.userModel?.friendRequestCountAsString ?: "0"
            )

            // Returning false refuses the selection; re-tapping the tab that is already selected
            // is accepted with no further work.
            setOnTabSelectedListener { position, wasSelected ->
                if (wasSelected) return@setOnTabSelectedListener true

                // Tabs that have a page map to page tab-1; anything else keeps the pager on its
                // current page.
                val pagePosition = tabPositionToPagePosition(position, currentItem)
                // Games never becomes the selected tab: it logs an analytics event, opens the
                // survey web view and returns false. With no user model, nothing opens.
                if (position == Tab.GAMES.value) {
                    mViewModel.appSharedPref.userModel?.let { user ->
                        val bundle = Bundle()
                        bundle.putString("userId", user.id.toString())
                        // A gender value that matches no Gender entry is sent as BOTH.
                        val userGender = Gender.values().firstOrNull { userGender ->
                            userGender.value == user.gender
                        }?.name ?: Gender.BOTH.name
                        bundle.putString("user_gender", userGender)
                        bundle.putString("user_level", user.extension.level.toString())
                        // Analytics receive a copy, so the bundle handed to WebViewActivity stays
                        // a separate object.
                        GameSurveyAnalytic.trackGameSurvey("game_button_clicked", Bundle(bundle))

                        val url =
                            "https://api.example/app/game-survey?token=" + "${mViewModel.appSharedPref.apiToken}&device-id=${
                                DeviceUtils.getDeviceId(
                                    context
                                )
                            }"
                        Logger.d("MainFragment -> url: ${url.substringBefore('?')}")
                        WebViewActivity.startActivity(context, url, "", "Game survey", bundle)
                    }
                    return@setOnTabSelectedListener false
                }

                // Show friend intro dialog when switch to Friend.
                if (position == Tab.FRIEND.value) {
                    // The flag is cleared only on dismissal, so the intro shows on every switch to
                    // Friend until the user dismisses it once.
                    if (mViewModel.appSharedPref.isShowFriendIntro) {
                        context?.let {
                            val friendIntroDialog = FriendIntroDialog(it)
                            friendIntroDialog.show()
                            friendIntroDialog.setOnDismissListener { _ ->
                                mViewModel.appSharedPref.isShowFriendIntro = false
                            }
                        }
                    }
                }

                mListener?.apply {
                    // Host swiping is enabled only while Discover (tab 2) is selected.
                    onUpdateViewPagerSwipeable(position == DISCOVER_ITEM_POSITION)
                    // Uses getToolbarViewBackgroundColor, which gives Discover and Profile a
                    // transparent toolbar and every other tab the black background.
                    onSetToolbarViewBackgroundColor(
                        getToolbarViewBackgroundColor(context, position),
                        mViewModel.appSharedPref.userModel?.isPremium ?: false
                    )

                    // Profile hides the host toolbar; all other tabs show it.
                    onSetToolbarViewVisibility(
                        when (position) {
                            Tab.PROFILE.value -> View.GONE
                            else -> View.VISIBLE
                        }
                    )
                }
                // Stores the tab index, not the page index; setupViewPager and the initial
                // selection at the end of this method read it back.
                mViewModel.cachedTabIndex = position

                view?.findViewById<NonSwipeableViewPager>(R.id.vpMain)?.currentItem = pagePosition
                // Asks the fragment the pager holds at the new page to reload, after that page has
                // become current.
                reloadPageData(pagePosition)

                // Profile additionally tells the host to open the user's own profile.
                if (position == Tab.PROFILE.value) {
                    mListener?.onOpenMyProfile()
                }

                // Status-bar flags need API 23. Profile gets light status-bar icons over a
                // full-screen layout; other tabs get a stable full-screen layout.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    activity?.apply {
                        window?.decorView?.systemUiVisibility = when (position) {
                            Tab.PROFILE.value -> View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            else -> View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        }
                    }
                }
                // Return true if allow to switch to new tab
                true
            }

            accentColor = ContextCompat.getColor(this.context, R.color.main_tab_active_bg_color)
            inactiveColor = ContextCompat.getColor(this.context, R.color.main_tab_inactive_bg_color)

            // Records whether a notification already chose the tab, so the cached tab does not
            // override that choice.
            var isNotificationClicked = false
            arguments?.getString("NOTIFICATION_TYPE", null)?.let { notificationType ->
                when (notificationType) {
                    "NOTIFICATION_REFRESH_FRIEND_LIST" -> {
                        isNotificationClicked = true
                        setCurrentItem(Tab.FRIEND.value)
                    }
                    "NOTIFICATION_VIEW_PROFILE" -> {
                        // This return leaves setupBottomNavigation entirely, which also skips the
                        // initial tab selection below.
                        if (isActivityFinishing()) return

                        // Opens the profile screen over this one; the cached tab is still selected
                        // afterwards because isNotificationClicked stays false.
                        ProfileActivity.startActivity(activity!!)
                    }
                }
            }

            if (!isNotificationClicked) {
                // A negative cached index falls back to Discover (tab 2).
                val currentTab =
                    if (mViewModel.cachedTabIndex < 0) Tab.DISCOVER.value else mViewModel.cachedTabIndex
                setCurrentItem(currentTab)
            }
        }
    }

    /**
     * Example: position 2 (Discover) or 4 (Profile) gives TRANSPARENT; position 1 (History) gives
     * black_bg_color.
     */
    fun getToolbarViewBackgroundColor(context: Context, position: Int): Int = when (position) {
        Tab.DISCOVER.value, Tab.PROFILE.value -> Color.TRANSPARENT
        else -> ContextCompat.getColor(context, R.color.black_bg_color)
    }

    /**
     * Every tab that has a page maps to the page one index lower, for example Friend 3 to page 2;
     * Games and unknown values return defaultPagePosition.
     */
    fun tabPositionToPagePosition(tabPosition: Int, defaultPagePosition: Int): Int {
        return when (tabPosition) {
            Tab.HISTORY.value -> Page.HISTORY.value
            Tab.DISCOVER.value -> Page.DISCOVER.value
            Tab.FRIEND.value -> Page.FRIEND.value
            Tab.PROFILE.value -> Page.PROFILE.value
            else -> defaultPagePosition
        }
    }

    private fun initEffectList() {
        view?.findViewById<EffectListView>(R.id.flvEffectList)?.setOnEffectItemClickListener(
            object : EffectListView.OnEffectItemClickListener {
                override fun onEffectItemClick(view: View, obj: EffectModel, position: Int) {
                }
            })
    }

    /**
     * An out-of-range position skips the badge text but still sets the badge background colour,
     * and the log line is written even when bnv is null.
     */
    private fun updateBottomNavigationBadge(bnv: AHBottomNavigation?, position: Int, badge: String) {
        bnv?.apply {
            if (position in 0 until this.itemsCount) {
                // A count of "0" is passed as empty text instead of being shown as a number.
                this.setNotification(if (badge == "0") "" else badge, position)
            }
            this.setNotificationBackgroundColor(ContextCompat.getColor(this.context, R.color.main_tab_notification_bg_color))
        }
        Logger.d("[MainFragment] Badge: $badge. Position $position")
    }

    /**
     * Callbacks the host activity must implement, as checked in onAttach; this fragment calls them
     * on tab changes and forwards child events through them.
     */
    interface OnFragmentInteractionListener {
        fun onSetToolbarViewBackgroundColor(@ColorInt color: Int, isPremium: Boolean)
        fun onSetToolbarViewVisibility(visibility: Int)
        fun onUpdateViewPagerSwipeable(isSwipeable: Boolean)
        fun onVerifiedFemale()
        fun onOpenMyProfile()
        fun onRefreshProfile()
    }

    /**
     * Positions of items in the bottom navigation; it has one more entry than Page because Games
     * has no page.
     */
    enum class Tab(val value: Int) {
        GAMES(0),
        HISTORY(1),
        DISCOVER(2),
        FRIEND(3),
        PROFILE(4),
    }

    /**
     * DiscoverFragment parent callbacks; both run the animated transitions below.
     */
    override fun onHideEffectList() {
        hideEffectList()
    }

    override fun onShowEffectList() {
        showEffectList()
    }

    override fun onRefreshProfile() {
        mListener?.onRefreshProfile()
    }

    /**
     * Set on the effect list's enter animation. At its start the list becomes visible, its
     * selection is resynced and Discover is told. The toolbar, bottom bar and Discover's action
     * container are set GONE only when this animation ends.
     */
    private val mShowEffectListAnimationListener: Animation.AnimationListener =
        object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                view?.findViewById<EffectListView>(R.id.flvEffectList)?.visibility = View.VISIBLE
                view?.findViewById<EffectListView>(R.id.flvEffectList)
                    ?.updateSelectedItem(mViewModel.rtcClient.lastSelectedEffectId)
                mDiscoverFragment.onEffectListVisible(true)
            }

            override fun onAnimationEnd(animation: Animation) {
                view?.findViewById<ToolbarView>(R.id.tbTopBar)?.visibility = View.GONE
                view?.findViewById<AHBottomNavigation>(R.id.bnvMainNavigation)?.visibility = View.GONE
                mDiscoverFragment.getActionContainerView()?.visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation) {
            }
        }

    /**
     * Mirror of the show listener. The toolbar, bottom bar and action container are made visible
     * at the start so their enter animations can be seen. The list is set GONE, and Discover told,
     * only at the end.
     */
    private val mHideEffectListAnimationListener: Animation.AnimationListener =
        object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                view?.findViewById<ToolbarView>(R.id.tbTopBar)?.visibility = View.VISIBLE
                view?.findViewById<AHBottomNavigation>(R.id.bnvMainNavigation)?.visibility = View.VISIBLE
                mDiscoverFragment.getActionContainerView()?.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animation) {
                view?.findViewById<EffectListView>(R.id.flvEffectList)?.visibility = View.GONE
                mDiscoverFragment.onEffectListVisible(false)
            }

            override fun onAnimationRepeat(animation: Animation) {
            }
        }

    /**
     * Show effect list view with animation
     */
    private fun showEffectList() {
        view?.findViewById<EffectListView>(R.id.flvEffectList)?.let {
            val enterAnimation =
                AnimationUtils.loadAnimation(activity?.applicationContext, R.anim.enter_from_bottom)
            // Only the list's animation carries a listener, and that listener makes every
            // visibility change; the other views just animate.
            enterAnimation.setAnimationListener(mShowEffectListAnimationListener)
            it.startAnimation(enterAnimation)
        }

        // Hide bottom navigation, action container and toolbar
        view?.findViewById<AHBottomNavigation>(R.id.bnvMainNavigation)?.apply {
            val exitAnimation =
                AnimationUtils.loadAnimation(activity?.applicationContext, R.anim.exit_to_bottom)
            startAnimation(exitAnimation)
        }

        mDiscoverFragment.getActionContainerView()?.apply {
            val exitAnimation =
                AnimationUtils.loadAnimation(activity?.applicationContext, R.anim.exit_to_bottom)
            startAnimation(exitAnimation)
        }

        view?.findViewById<ToolbarView>(R.id.tbTopBar)?.apply {
            val exitAnimation =
                AnimationUtils.loadAnimation(activity?.applicationContext, R.anim.fade_out)
            startAnimation(exitAnimation)
        }
    }

    /**
     * Hide effect list view with animation
     */
    private fun hideEffectList() {
        view?.findViewById<EffectListView>(R.id.flvEffectList)?.let {
            val exitAnimation =
                AnimationUtils.loadAnimation(activity?.applicationContext, R.anim.exit_to_bottom)
            // As in showEffectList, this listener alone restores the other views and hides the
            // list.
            exitAnimation.setAnimationListener(mHideEffectListAnimationListener)
            it.startAnimation(exitAnimation)
        }

        view?.findViewById<AHBottomNavigation>(R.id.bnvMainNavigation)?.apply {
            val enterAnimation =
                AnimationUtils.loadAnimation(activity?.applicationContext, R.anim.enter_from_bottom)
            startAnimation(enterAnimation)
        }

        mDiscoverFragment.getActionContainerView()?.apply {
            val enterAnimation =
                AnimationUtils.loadAnimation(activity?.applicationContext, R.anim.enter_from_bottom)
            startAnimation(enterAnimation)
        }

        view?.findViewById<ToolbarView>(R.id.tbTopBar)?.apply {
            val enterAnimation =
                AnimationUtils.loadAnimation(activity?.applicationContext, R.anim.fade_in)
            startAnimation(enterAnimation)
        }
    }

    /**
     * Builds a FlutterActivity intent on the cached engine named by the string resource; context!!
     * throws if the fragment is not attached.
     */
    private fun goToProfile() {
        val nextScreenIntent: Intent = FlutterActivity
            .withCachedEngine(getString(R.string.flutter_engine_id))
            .build(context!!)
        startActivity(nextScreenIntent)
    }
}
