/*
 * Shows a chat text bubble with a send-gift button, a gift image and a quantity label, reusing the
 * bubble views that TextItemListView finds. onCreateView lets the parent find its views first,
 * then looks up the three gift views, so every setter here works only after inflation. The button
 * forwards clicks to mSendGiftClick, which is read at click time. Because of that, sendGiftClick
 * may be called before or after binding, and passing null makes clicks do nothing.
 */
package com.pririlin.moco360.chat.view.item

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.ImageUtils

/**
 * Private Suggestion Request
 */
class PrivateSuggestionRequestGiftItemListView : TextItemListView {

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    /** @inheritDoc */
    override fun getLayout(): Int {
        return R.layout.view_private_suggestion_request_gift_item_list
    }

    /** For binding views on the fly */
    override fun getRoot(): ViewGroup? = this

    /** For creating and setting listener immediately after inflated */
    override fun onCreateView(v: View, attrs: AttributeSet?) {
        // The parent must run first so that tvMain, lnControl and the other inherited fields are
        // set before bind uses them.
        super.onCreateView(v, attrs)
        btnSendGift = v.findViewById(R.id.btnSendGift)
        ivGiftImage = v.findViewById(R.id.ivGiftImage)
        tvQuantity = v.findViewById(R.id.tvQuantity)
        btnSendGift.setOnClickListener { v -> mSendGiftClick?.let { it.invoke(v) } }
    }

    /** For binding with data */
    override fun bind(isMine: () -> Boolean, message: () -> String, textColor: () -> Int,
            backgroundResource: () -> Int) {
        // This repeats the parent's bind body rather than calling super, then attaches the same
        // forwarding listener again.
        lnControl.gravity = if (isMine()) Gravity.END else Gravity.START
        tvMain.text = message()
        tvMain.setTextColor(textColor())
        tvMain.setBackgroundResource(backgroundResource())
        btnSendGift.setOnClickListener { v -> mSendGiftClick?.let { it.invoke(v) } }
    }

    fun sendGiftVisibility(visibility: () -> Int) {
        btnSendGift.visibility = visibility()
    }

    fun sendGiftClick(onClick: ((View) -> Unit)?) {
        mSendGiftClick = onClick
    }

    fun sendGiftUpdate(giftImage: () -> String, quantity: () -> Int) {
        ImageUtils.loadGiftImage(ivGiftImage, giftImage(), false)
        // The quantity is passed as the format argument of lb_x_number rather than being shown as
        // a bare number.
        tvQuantity.text = context.getString(R.string.lb_x_number, quantity())
    }

    private lateinit var btnSendGift: View
    private lateinit var ivGiftImage: ImageView
    private lateinit var tvQuantity: TextView
    private var mSendGiftClick: ((View) -> Unit)? = null
}
