/*
 * Shows a gift notification: a message in an HtmlTextView beside a gift image loaded through
 * ImageUtils. onCreateView must bind both views before bind is called, because both are lateinit.
 */
package com.pririlin.moco360.chat.view.item

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.ImageUtils
import com.pririlin.moco360.base.view.BaseView
import com.pririlin.moco360.base.view.HtmlTextView

class GiftNotificationView : BaseView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun getRoot(): ViewGroup {
        return this
    }

    override fun getLayout(): Int {
        return R.layout.view_gift_notification
    }

    private lateinit var tvMessage: HtmlTextView
    private lateinit var ivGift: ImageView

    override fun onCreateView(v: View, attrs: AttributeSet?) {
        tvMessage = v.findViewById(R.id.tvMessage)
        ivGift = v.findViewById(R.id.ivGift)
    }

    /**
     * Both suppliers are invoked once, right away; the string from gift is handed to
     * ImageUtils.loadGiftImage with false as its last argument.
     */
    fun bind(message: () -> String, gift: () -> String) {
        tvMessage.text = message()
        ImageUtils.loadGiftImage(ivGift, gift(), false)
    }
}
