/*
 * A composite view with one main gift button, three popular-gift slots and a "more gifts" tooltip.
 * onCreateView binds the lateinit child views and makes this object their shared click listener.
 * onClick then dispatches by view id to callbacks that callers register through the onXxxClick
 * setters. Callers fill each slot with updatePopularGiftN, which either hides the slot or loads
 * its thumbnail and stores the GiftModel on the view. onCreateView must run before any other
 * member touches the child views.
 */
package com.pririlin.moco360.main.discover.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.ImageUtils
import com.pririlin.moco360.base.view.BaseView
import com.pririlin.moco360.base.view.ToolTipView
import com.pririlin.moco360.main.discover.model.GiftModel

class VideoChatGiftActionView : BaseView, View.OnClickListener {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * These fields are assigned only in onCreateView, so an earlier call to any method that reads
     * them throws UninitializedPropertyAccessException.
     */
    private lateinit var ivGift: ImageView
    private lateinit var ivPopularGift1: ImageView
    private lateinit var ivPopularGift2: ImageView
    private lateinit var ivPopularGift3: ImageView
    /**
     * No click listener is attached to ttMoreGifts; it is only driven through showToolTip and
     * hideToolTip.
     */
    private lateinit var ttMoreGifts: ToolTipView

    override fun getLayout(): Int {
        return R.layout.view_video_chat_gift_action
    }

    override fun getRoot(): ViewGroup {
        return this
    }

    override fun onCreateView(v: View, attrs: AttributeSet?) {
        ivGift = v.findViewById(R.id.ivGift)
        ivPopularGift1 = v.findViewById(R.id.ivPopularGift1)
        ivPopularGift2 = v.findViewById(R.id.ivPopularGift2)
        ivPopularGift3 = v.findViewById(R.id.ivPopularGift3)
        ttMoreGifts = v.findViewById(R.id.ttMoreGifts)
        ivGift.setOnClickListener(this)
        ivPopularGift1.setOnClickListener(this)
        ivPopularGift2.setOnClickListener(this)
        ivPopularGift3.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        v ?: return
        // Any other id falls through with no action. A slot whose callback was never registered is
        // skipped by the safe call.
        when (v.id) {
            R.id.ivGift ->
                mOnGiftClick?.invoke(v)
            R.id.ivPopularGift1 ->
                mOnPopularGift1Click?.invoke(v)
            R.id.ivPopularGift2 ->
                mOnPopularGift2Click?.invoke(v)
            R.id.ivPopularGift3 ->
                mOnPopularGift3Click?.invoke(v)
        }
    }

    private var mOnGiftClick: ((View) -> Unit)? = null

    /**
     * Each setter replaces the previous callback, so only the latest one per slot is kept.
     */
    fun onGiftClick(onClick: (View) -> Unit) {
        this.mOnGiftClick = onClick
    }

    /**
     * The click goes through onClick instead of calling mOnGiftClick directly, so it gets the same
     * dispatch and does nothing when no callback is set.
     */
    fun performOnGiftClick() {
        onClick(ivGift)
    }

    private var mOnPopularGift1Click: ((View) -> Unit)? = null

    fun onPopularGift1Click(onClick: (View) -> Unit) {
        this.mOnPopularGift1Click = onClick
    }

    /**
     * The supplier is evaluated once, right away, and its Int goes straight to View.visibility, so
     * it should be VISIBLE, INVISIBLE or GONE.
     */
    fun popularGift1Visibility(visibility: () -> Int) {
        this.ivPopularGift1.visibility = visibility()
    }

    private var mOnPopularGift2Click: ((View) -> Unit)? = null

    fun onPopularGift2Click(onClick: (View) -> Unit) {
        this.mOnPopularGift2Click = onClick
    }

    fun popularGift2Visibility(visibility: () -> Int) {
        this.ivPopularGift2.visibility = visibility()
    }

    private var mOnPopularGift3Click: ((View) -> Unit)? = null

    fun onPopularGift3Click(onClick: (View) -> Unit) {
        this.mOnPopularGift3Click = onClick
    }

    fun popularGift3Visibility(visibility: () -> Int) {
        this.ivPopularGift3.visibility = visibility()
    }

    fun updatePopularGift1(giftModel: () -> GiftModel?) {
        val gift = giftModel()
        // A null gift only hides the slot: the previous image and tag stay on the view.
        if (gift == null) {
            this.ivPopularGift1.visibility = View.GONE
            return
        }
        ImageUtils.loadImage(this.ivPopularGift1, gift.giftThumbUrl)
        // Visibility is set again here, so a slot hidden by an earlier null update reappears once
        // it gets a gift.
        this.ivPopularGift1.visibility = View.VISIBLE
        // The tag is keyed by the slot's own id, so a click callback can read the gift back with
        // v.getTag(v.id).
        this.ivPopularGift1.setTag(this.ivPopularGift1.id, gift)
    }

    fun updatePopularGift2(giftModel: () -> GiftModel?) {
        val gift = giftModel()
        if (gift == null) {
            this.ivPopularGift2.visibility = View.GONE
            return
        }
        ImageUtils.loadImage(this.ivPopularGift2, gift.giftThumbUrl)
        this.ivPopularGift2.visibility = View.VISIBLE
        this.ivPopularGift2.setTag(this.ivPopularGift2.id, gift)
    }

    fun updatePopularGift3(giftModel: () -> GiftModel?) {
        val gift = giftModel()
        if (gift == null) {
            this.ivPopularGift3.visibility = View.GONE
            return
        }
        ImageUtils.loadImage(this.ivPopularGift3, gift.giftThumbUrl)
        this.ivPopularGift3.visibility = View.VISIBLE
        this.ivPopularGift3.setTag(this.ivPopularGift3.id, gift)
    }

    fun showToolTip() {
        this.ttMoreGifts.show(false)
    }

    fun hideToolTip() {
        this.ttMoreGifts.hide()
    }
}
