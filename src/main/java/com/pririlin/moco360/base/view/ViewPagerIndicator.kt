/*
 * Hosts a ViewPager whose pages come from caller-supplied count and builder lambdas, with a dots
 * indicator inflated from a layout chosen by an XML attribute. `bindingView` installs the adapter
 * and optionally links the indicator. `autoPlay` starts a self-rescheduling runnable posted on
 * this view. Each tick advances one page, wrapping from the last page to the first. Touch
 * callbacks from the pager share `mCanPlay` and `mLastTouchUp` with that runnable, so auto-advance
 * pauses while the user drags and for one period after release.
 */
package com.pririlin.moco360.base.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.pririlin.moco360.R
import com.tbuonomo.viewpagerdotsindicator.BaseDotsIndicator

/*
* ViewPagerIndicator Xuất page chỉ định
* */
@SuppressLint("CustomViewStyleable")
class ViewPagerIndicator : BaseView, ViewPager.OnPageChangeListener {

    private var mRequestLayout = false
    /**
     * Interval between auto-advance ticks in milliseconds; it is replaced by `autoPlay` and reread
     * on every reschedule.
     */
    private var mDuration: Long = 2000
    private var mLastTouchUp: Long = 0
    private var mCanPlay = true
    private var mPlaying = false
    private var mPageSelected: ((Int) -> Unit)? = null
    /**
     * A tick may advance only when no touch is in progress and more than `mDuration` has passed
     * since the last release. For example, with 2000 ms and a release at t=10000, ticks at t≤12000
     * skip the page change.
     */
    private val getMCanPlay: Boolean
        get() {
            val now = System.currentTimeMillis()
            return mCanPlay && now - mLastTouchUp > mDuration
        }

    private lateinit var lnRoot: LinearLayout
    private lateinit var diIndicator: BaseDotsIndicator
    private lateinit var vpPage: HandlerTouchViewPager

    /**
     * The `finally` block reschedules unconditionally, so once started the loop keeps running even
     * when a tick skips or throws. `nextPage` returns -1 when there is no adapter or no pages.
     */
    private val mNextPageRunnable = {
        try {
            val positionSelect = nextPage(vpPage)
            if (positionSelect != -1 && getMCanPlay) {
                vpPage.setCurrentItem(positionSelect, true)
                if (mRequestLayout) {
                    requestLayout()
                }
            }
        } finally {
            play(mDuration)
        }
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun getRoot(): ViewGroup {
        return this
    }

    override fun onCreateView(v: View, attrs: AttributeSet?) {
        val inflater = LayoutInflater.from(context)
        var idLayoutIndicator = R.layout.view_dots_indicator

        // Indicator layout is the first attribute of the styleable
        val array = context.obtainStyledAttributes(attrs, R.styleable.ViewPagerIndicator, 0, 0)
        try {
            // Index 0 is the first attribute of the styleable; without it, the default dots layout
            // is used. The array is recycled even if the read throws.
            idLayoutIndicator = array.getResourceId(0, R.layout.view_dots_indicator)
        } finally {
            array.recycle()
        }

        // Find view
        lnRoot = v.findViewById(R.id.lnRoot)
        vpPage = v.findViewById(R.id.vpPage)

        // Clone indicator layout
        diIndicator = inflater.inflate(idLayoutIndicator, null, false) as BaseDotsIndicator
        diIndicator.setLayoutParams(
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER
            }
        )

        // Add indicator to container
        lnRoot.addView(diIndicator)


        // Pressing the pager blocks ticks, and releasing stamps the time that `getMCanPlay`
        // measures from.
        vpPage.handleTouchEvent(onTouchDown = {
            mCanPlay = false
        },
            onTouchUp = {
                mLastTouchUp = System.currentTimeMillis()
                mCanPlay = true
            })

        // Add on page changed
        vpPage.addOnPageChangeListener(this)
    }

    override fun getLayout(): Int {
        return R.layout.view_viewpager_indicator
    }

    override fun onPageScrollStateChanged(state: Int) {}

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
    }

    /**
     * Forwards to the listener registered through `pageSelected`, if any; a later registration
     * replaces the earlier one.
     */
    override fun onPageSelected(position: Int) {
        mPageSelected?.invoke(position)
    }

    /*
    * Bind view to view pager
    * */
    fun bindingView(
        count: () -> Int,
        builder: (Int) -> View,
        showIndicator: Boolean = true
    ) {
        // The indicator is linked only after the adapter is set, so it reads the current page
        // count.
        val adapter = ViewPagerIndicatorAdapter(count, builder)
        vpPage.adapter = adapter
        if (showIndicator) {
            diIndicator.setViewPager(vpPage)
            diIndicator.visibility = View.VISIBLE
        } else {
            diIndicator.visibility = View.GONE
        }
    }

    /*
    * Auto play pager
    * */
    fun autoPlay(
        requestLayoutAfterPageChanged: Boolean = false,
        duration: () -> Long
    ) {
        this.mRequestLayout = requestLayoutAfterPageChanged
        // `duration` is evaluated once per call. If playback is already running, the new interval
        // and layout flag take effect from the next reschedule, and `mPlaying` prevents a second
        // runnable chain.
        this.mDuration = duration()
        if (!mPlaying) {
            mPlaying = true
            play(mDuration)
        }
    }

    fun getCurrentIndex(): Int {
        return vpPage.currentItem
    }

    fun getPageAt(position: Int): View? {
        // Returns null when the page at `position` is not currently instantiated, or when the
        // adapter is not a `ViewPagerIndicatorAdapter`.
        return (vpPage.adapter as? ViewPagerIndicatorAdapter)?.pages?.get(position)
    }

    fun onItemClick(onClick: (View) -> Unit) {
        vpPage.setOnClickListener {
            onClick(it)
        }
    }

    fun pageSelected(pageSelected: (Int) -> Unit) {
        mPageSelected = pageSelected
    }

    /**
     * Unlike auto-play, this stops at the last page instead of wrapping.
     */
    fun goToNextPage() {
        val currentPagePosition = getCurrentIndex()
        val next = currentPagePosition + 1
        if (next < (vpPage.adapter?.count ?: 0)) {
            vpPage.setCurrentItem(next)
        }
    }

    fun goToPage(index: Int) {
        if (index < (vpPage.adapter?.count ?: 0)) {
            vpPage.setCurrentItem(index)
        }
    }

    private fun play(duration: Long) {
        postDelayed(mNextPageRunnable, duration)
    }

    /**
     * For example, with 3 pages, item 2 yields 0 and item 0 yields 1.
     */
    private fun nextPage(vp: ViewPager): Int {
        val currentItem = vp.currentItem
        val adapter = vp.adapter ?: return -1
        val count = adapter.count

        if (count == 0) {
            return -1
        }
        return if (currentItem >= count - 1) {
            0 // circular paging: always go to the first page if this is the last page
        } else {
            currentItem + 1
        }
    }

    class ViewPagerIndicatorAdapter(
        private val countProvider: () -> Int,
        val builder: (Int) -> View
    ) : PagerAdapter() {

        /**
         * Holds only live page views keyed by position; entries are added in `instantiateItem` and
         * removed in `destroyItem`.
         */
        internal val pages = HashMap<Int, View>()

        override fun getCount(): Int {
            return countProvider()
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = builder(position)
            pages[position] = view
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // The entry is removed only if it still holds this same view, so a newer view
            // instantiated for the same position is kept.
            if (pages[position] === `object`) {
                pages.remove(position)
            }
            container.removeView(`object` as View)
        }

        override fun isViewFromObject(v: View, obj: Any): Boolean {
            return v === obj
        }
    }
}
