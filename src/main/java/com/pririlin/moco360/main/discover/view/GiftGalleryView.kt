/*
 * Shows gifts as a tabbed pager: each category becomes one ViewPager2 page holding a grid
 * RecyclerView, and the TabLayout labels each tab with that category's name. bind must come after
 * onCreateView, since it uses the pager and tabs found there. The host's lambdas for creating,
 * filling and clicking gift cells pass from the pager adapter through each page holder into a grid
 * adapter built for that page. One selected gift is shared across all pages: the isSelected flag
 * on each gift's data drives the highlight, and the pager adapter keeps the current gift in
 * selectedGiftData.
 */
package com.pririlin.moco360.main.discover.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.Logger
import com.pririlin.moco360.base.view.BaseView

class GiftGalleryView : BaseView {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    private lateinit var tlTab: TabLayout
    private lateinit var vpGiftGallery: ViewPager2
    private lateinit var mAdapter : GiftPagerAdapter

    override fun getRoot(): ViewGroup= this

    override fun getLayout(): Int = R.layout.view_gift_gallery

    override fun onCreateView(v: View, attrs: AttributeSet?) {
        tlTab = v.findViewById(R.id.tlTab)
        vpGiftGallery = v.findViewById(R.id.vpGiftGallery)
        vpGiftGallery.registerOnPageChangeCallback(object: ViewPager2.OnPageChangeCallback(){
            override fun onPageSelected(position: Int) {
                // Rebinding the shown page builds a fresh grid from the data's isSelected flags,
                // so a selection cleared while another page was shown is not left highlighted
                // here. Posted, because the first selection comes during the pager's own layout.
                vpGiftGallery.post { mAdapter.notifyItemChanged(position) }
            }
        })
    }

    /**
     * data and numberOfColumn are each read once here, so later changes to the column count are
     * not picked up until bind runs again.
     */
    fun <T : OnGiftCategoryListener> bind(
        data: () -> ArrayList<T>,
        numberOfColumn: () -> Int,
        createGiftView: (parent: ViewGroup, viewType: Int) -> GiftViewHolder,
        bindGiftView: (pageIndex: Int, data: OnGiftListener, holder: GiftViewHolder, position: Int) -> Unit,
        giftViewClick: (pageIndex: Int, data: OnGiftListener, holder: GiftViewHolder, giftIndex: Int) -> Unit
    ) {
        // The unchecked cast works because generics are erased; the adapter keeps this same list
        // instance.
        val giftGroupByTab = data() as ArrayList<OnGiftCategoryListener>
        mAdapter = GiftPagerAdapter(
            giftGroupByTab,
            numberOfColumn(),
            createGiftView,
            bindGiftView,
            giftViewClick
        )
        vpGiftGallery.adapter = mAdapter
        TabLayoutMediator(tlTab, vpGiftGallery, object : TabLayoutMediator.TabConfigurationStrategy {
            override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
                if(this@GiftGalleryView::mAdapter.isInitialized) {
                    // A position outside the category list leaves that tab without text.
                    if(mAdapter.giftCategoryList.indices.contains(position)) {
                        tab.text = mAdapter.giftCategoryList[position].giftCategoryName
                    }
                }
            }
        }).attach()
    }

    /**
     * False before bind and also when bind was given no categories.
     */
    val hasData: Boolean
        get() {
            if(this::mAdapter.isInitialized)
                return mAdapter.itemCount > 0
            return false
        }

    /**
     * Reads mAdapter directly, so it must only be used after bind; otherwise the lateinit access
     * throws.
     */
    val selectedGiftItem : OnGiftListener?
        get() = mAdapter.selectedGiftData

    private class GiftPagerAdapter(
        val giftCategoryList: ArrayList<OnGiftCategoryListener>,
        private val numberOfColumn: Int,
        private val mCreateGiftView: (parent: ViewGroup, viewType: Int) -> GiftViewHolder,
        private val mBindGiftView: (pageIndex: Int, data: OnGiftListener, holder: GiftViewHolder, position: Int) -> Unit,
        private val mGiftViewClick: (pageIndex: Int, data: OnGiftListener, holder: GiftViewHolder, giftIndex: Int) -> Unit,
    ) : RecyclerView.Adapter<GiftPagerViewHolder>() {

        /**
         * Null until a gift is clicked or a grid binds a gift whose isSelected is already true.
         */
        var selectedGiftData : OnGiftListener? = null
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GiftPagerViewHolder {
            return GiftPagerViewHolder(
                RecyclerView(parent.context),
                mCreateGiftView,
                mBindGiftView,
                {
                    pageIndex, data, holder, position, self ->
                    Logger.d("GiftGalleryView -> Clicking on gift")
                    // Gifts are matched by giftId. For example, if "a" is selected, clicking "a"
                    // again does nothing and fires no client callback. A null id never matches, so
                    // such a gift always takes the update path.
                    val giftId = selectedGiftData?.giftId
                    if(giftId != null && giftId == data.giftId) {
                        // nothing to do
                    }
                    else {
                        Logger.d("GiftGalleryView -> Clicking on gift -> start update data")
                        // Clears the old flag on its data even when that gift sits on another
                        // page; that page shows it only when it is rebound.
                        selectedGiftData?.isSelected = false
                        holder.setSelected(true)
                        data.isSelected = true
                        selectedGiftData = data
                        // Rebinds every cell of this page's grid so the old highlight on the same
                        // page is redrawn from the cleared flag.
                        self.notifyDataSetChanged()
                        mGiftViewClick(pageIndex, data, holder, position)
                    }
                },
                {
                    // Lets a grid report a gift that was already flagged selected in the data, so
                    // it becomes the shared selection once shown.
                    selectedGift->
                    selectedGiftData = selectedGift
                }
            )
        }

        /**
         * One page per category.
         */
        override fun getItemCount(): Int = giftCategoryList.size

        override fun onBindViewHolder(holder: GiftPagerViewHolder, position: Int) {
            val data = giftCategoryList[position]
            // binView installs a new grid adapter on each bind, so rebinding a page rebuilds its
            // whole grid from the current flags.
            holder.binView(position, data, numberOfColumn)
        }
    }

    private class GiftPagerViewHolder(
        private val rv: RecyclerView,
        private val mCreateGiftView: (parent: ViewGroup, viewType: Int) -> GiftViewHolder,
        private val mBindGiftView: (pageIndex: Int, data: OnGiftListener, holder: GiftViewHolder, position: Int) -> Unit,
        private val mGiftViewClick: (pageIndex: Int, data: OnGiftListener, holder: GiftViewHolder, giftIndex: Int, self : GiftAdapter) -> Unit,
        private val mUpdateSelectedGift : (data: OnGiftListener) -> Unit
    ) : RecyclerView.ViewHolder(rv) {
        fun binView(pageIndex: Int, giftCategory: OnGiftCategoryListener, numberOfColumn: Int) {
            rv.apply {
                // ViewPager2 requires each page to fill the pager, so the code-built RecyclerView
                // is given MATCH_PARENT in both directions.
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                layoutManager = GridLayoutManager(rv.context, numberOfColumn)
                setHasFixedSize(true)
                adapter = GiftAdapter(
                    pageIndex,
                    giftCategory,
                    mCreateGiftView,
                    mBindGiftView,
                    mGiftViewClick,
                    mUpdateSelectedGift
                )
            }
        }
    }

    /**
     * One per page, turning a category's size and get into grid cells; it holds no selection state
     * of its own.
     */
    private class GiftAdapter(
        private val mPageIndex: Int,
        private val mGiftCategory: OnGiftCategoryListener,
        private val mCreateGiftView: (parent: ViewGroup, viewType: Int) -> GiftViewHolder,
        private val mBindGiftView: (pageIndex: Int, data: OnGiftListener, holder: GiftViewHolder, position: Int) -> Unit,
        private val mGiftViewClick: (pageIndex: Int, data: OnGiftListener, holder: GiftViewHolder, giftIndex: Int, self : GiftAdapter) -> Unit,
        private val mUpdateSelectedGift : (data: OnGiftListener) -> Unit
    ) : RecyclerView.Adapter<GiftViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GiftViewHolder {
            return mCreateGiftView(parent, viewType)
        }

        override fun getItemCount(): Int = mGiftCategory.size

        override fun onBindViewHolder(holder: GiftViewHolder, position: Int) {
            Logger.d("GiftGalleryView -> GiftAdapter -> onBindViewHolder")
            val data = mGiftCategory.get(position)
            // If several gifts carry isSelected, each one that binds overwrites the shared
            // selection, so the last bound wins.
            val isSelected = data.isSelected
            if(isSelected)
                mUpdateSelectedGift(data)
            holder.setSelected(isSelected)
            // The listener keeps the position from this bind, and passes this adapter so the click
            // handler can refresh this grid.
            holder.itemView.setOnClickListener {
                mGiftViewClick(mPageIndex, data, holder, position, this)
            }
            // The host's bind runs after setSelected, so it sees the highlight already applied.
            mBindGiftView(mPageIndex, data, holder, position)
        }
    }

    /**
     * A category is treated as an indexed list of gifts: size gives the cell count and get must
     * accept 0 until size minus 1.
     */
    interface OnGiftCategoryListener{
        val giftCategoryId: String?
        val giftCategoryName: String?
        val size : Int
        fun get(position : Int) : OnGiftListener
    }

    /**
     * The host implements setSelected to draw or clear the highlight for one cell.
     */
    abstract class GiftViewHolder(v : View) : RecyclerView.ViewHolder(v) {
        abstract fun setSelected(isSelected : Boolean)
    }

    /**
     * isSelected is written by the gallery on click and read on every bind, and giftId decides
     * whether a click is on the gift already selected.
     */
    interface OnGiftListener {
        val giftId: String?
        val giftName: String?
        val giftAmount: Int
        val giftThumbUrl: String?
        var isSelected : Boolean
    }
}
