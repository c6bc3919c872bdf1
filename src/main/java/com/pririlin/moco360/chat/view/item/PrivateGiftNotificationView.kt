/*
 * Shows a private gift notification row: a message in the parent's main text and a gift image,
 * aligned by sender. onCreateView binds the parent's views before the gift image, so bind can use
 * lnControl and tvMain.
 */
package com.pririlin.moco360.chat.view.item

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.ImageUtils

class PrivateGiftNotificationView : TextItemListView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun getRoot(): ViewGroup {
        return this
    }

    override fun getLayout(): Int {
        return R.layout.view_private_gift_notification
    }

    private lateinit var ivGift: ImageView

    override fun onCreateView(v: View, attrs: AttributeSet?) {
        super.onCreateView(v, attrs)
        ivGift = v.findViewById(R.id.ivGift)
    }

    fun bind(isMine: () -> Boolean, message: () -> String, giftImageUrl: () -> String) {
        // For example, if isMine returns true, the content sits on the end side; if it returns
        // false, the content sits on the start side.
        lnControl.gravity = if (isMine()) Gravity.END else Gravity.START
        tvMain.text = message()
        ImageUtils.loadGiftImage(ivGift, giftImageUrl(), false)
    }
}
