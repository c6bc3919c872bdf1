/*
 * Shows a suggestion item with a send-gift button, a gift image and a quantity, on top of the
 * parent's escaped name/message text. Views are found in onCreateView after super runs, so the
 * visibility, click and update setters must wait until inflation. Clicks go through
 * mSendGiftClick, which is looked up at click time.
 */
package com.pririlin.moco360.chat.view.item

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.ImageUtils

/**
 * Suggestion for request gift
 */
class SuggestionRequestGiftItemListView : SuggestionTextItemListView {

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    /** @inheritDoc */
    override fun getLayout(): Int {
        return R.layout.view_suggestion_request_gift_item_list
    }

    /** For binding views on the fly */
    override fun getRoot(): ViewGroup? = this

    /** For creating and setting listener immediately after inflated */
    override fun onCreateView(v: View, attrs: AttributeSet?) {
        // Runs first so the inherited tvNameAndMessage exists as well.
        super.onCreateView(v, attrs)
        btnSendGift = v.findViewById(R.id.btnSendGift)
        ivGiftImage = v.findViewById(R.id.ivGiftImage)
        tvQuantity = v.findViewById(R.id.tvQuantity)
        // Reads the callback field on each click, so a later sendGiftClick call takes effect
        // without re-registering.
        btnSendGift.setOnClickListener { v -> mSendGiftClick?.let { it.invoke(v) } }
    }

    /** For binding with data */
    fun sendGiftVisibility(visibility: () -> Int) {
        btnSendGift.visibility = visibility()
    }

    fun sendGiftClick(onClick: ((View) -> Unit)?) {
        mSendGiftClick = onClick
    }

    fun sendGiftUpdate(giftImage: () -> String, quantity: () -> Int) {
        ImageUtils.loadGiftImage(ivGiftImage, giftImage(), false)
        // The quantity is formatted through the lb_x_number string resource.
        tvQuantity.text = context.getString(R.string.lb_x_number, quantity())
    }

    private lateinit var btnSendGift: View
    private lateinit var ivGiftImage: ImageView
    private lateinit var tvQuantity: TextView
    private var mSendGiftClick: ((View) -> Unit)? = null
}
