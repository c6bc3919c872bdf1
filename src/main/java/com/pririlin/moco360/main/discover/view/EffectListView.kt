/*
 * Shows a horizontal row of effect icons, with the selection and download state stored on the
 * EffectModel items. onCreateView creates the adapter, and size, setDownloading, setEffectList and
 * updateSelectedItem all forward to it, so they need onCreateView to have run first. A tap on an
 * icon passes from the ViewHolder to the adapter's listener. That listener first updates the
 * selection and then hands the tap to the listener set through setOnEffectItemClickListener.
 * setEffectList adds an extra selected entry at the head of the list when no item has id 0.
 */
package com.pririlin.moco360.main.discover.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.ImageUtils
import com.pririlin.moco360.base.view.BaseRecyclerViewAdapter
import com.pririlin.moco360.base.view.BaseView
import com.pririlin.moco360.main.discover.model.EffectModel

class EffectListView : BaseView {
    lateinit var rvEffectList: RecyclerView
    private lateinit var mAdapter: EffectAdapter
    private var mEffectItemClickListener: OnEffectItemClickListener? = null

    /**
     * Counts the adapter items, including the entry that setEffectList may have inserted.
     */
    val size: Int
        get() = mAdapter.itemCount

    override fun getRoot(): ViewGroup =
        this

    override fun getLayout(): Int =
        R.layout.view_effect_list

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context) : this(context, null)

    class EffectAdapter(mEffectList: ArrayList<EffectModel>) :
        BaseRecyclerViewAdapter<EffectModel, EffectAdapter.ViewHolder>(mEffectList) {
        override fun getViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
            val view = inflater.inflate(R.layout.view_bottom_effect_item_list, parent, false)
            return ViewHolder(view)
        }

        fun setDownloading(id: Long, isDownloading: Boolean) {
            // Only the first item with a matching id changes, and an unknown id changes nothing,
            // yet the whole list is still redrawn.
            data.find { it.id == id }?.isDownloading = isDownloading
            notifyDataSetChanged()
        }

        fun updateSelectedItem(id: Long) {
            // Each item's flag is overwritten, so every item with the given id is selected and all
            // the others are cleared. For ids 0, 5 and 7 with id 5 the result is false, true,
            // false, and an id not in the list leaves nothing selected.
            data.forEach { model ->
                model.isSelected = model.id == id
            }
            notifyDataSetChanged()
        }

        class ViewHolder(view: View) : BaseViewHolder<EffectModel>(view) {
            private val ivImage: ImageView = view.findViewById(R.id.imageView)
            private val vMarkSelected: View = view.findViewById(R.id.vMarkSelected)
            private val pbProgress: ProgressBar = view.findViewById(R.id.pbProgress)

            override fun onBind(obj: EffectModel, position: Int, listener: OnItemClickListener<in EffectModel>?) {
                // Both indicators are set from the model on every bind, so a recycled holder never
                // keeps the state of its previous item.
                pbProgress.visibility = if(obj.isDownloading) VISIBLE else GONE
                vMarkSelected.visibility = if(obj.isSelected) VISIBLE else GONE

                ImageUtils.loadCircleImage(ivImage, obj.iconUrl, imageHolder = R.drawable.ic_circler_effect_place_holder)

                // The click is attached to the image view and reports the position captured when
                // the item was bound.
                ivImage.setOnClickListener {
                    listener?.onItemClick(ivImage, obj, position)
                }
            }

        }
    }

    override fun onCreateView(v: View, attrs: AttributeSet?) {
        mAdapter = EffectAdapter(arrayListOf())
        mAdapter.setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener<EffectModel> {
            override fun onItemClick(view: View, obj: EffectModel, position: Int) {
                // The selection is changed before the outer listener runs, so that listener
                // already sees the tapped item marked as selected.
                updateSelectedItem(obj.id)
                mEffectItemClickListener?.onEffectItemClick(view, obj, position)
            }
        })

        rvEffectList = v.findViewById(R.id.rvEffectList)

        rvEffectList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        rvEffectList.adapter = mAdapter
    }

    fun setDownloading(id: Long, isDownloading: Boolean) {
        mAdapter.setDownloading(id, isDownloading)
    }

    private fun createUnLoadEffectModel(): EffectModel {
        return EffectModel().apply {
            isSelected = true
        }
    }

    fun setEffectList(list: ArrayList<EffectModel>, shouldRefresh: Boolean = false) {
        // The list passed in is changed in place: the new selected entry goes to index 0 only when
        // no item already has id 0.
        if(list.find { it.id == 0L } == null) {
            list.add(0, createUnLoadEffectModel())
        }
        mAdapter.setData(list, shouldRefresh)
    }

    fun setOnEffectItemClickListener(listener: OnEffectItemClickListener) {
        mEffectItemClickListener = listener
    }

    fun updateSelectedItem(id: Long) {
        mAdapter.updateSelectedItem(id)
    }

    interface OnEffectItemClickListener {
        fun onEffectItemClick(view: View, obj: EffectModel, position: Int)
    }
}
