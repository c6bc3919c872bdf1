/*
 * Shows a drawable and a line of text in the soft nodges notification layout; onCreateView looks
 * up both views once, and bind updates them.
 */
package com.pririlin.moco360.main.discover.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.pririlin.moco360.R
import com.pririlin.moco360.base.view.BaseView
import com.pririlin.moco360.base.view.EmojiHtmlTextView

class SoftNodgesNotificationView : BaseView {
    private lateinit var ivImage: ImageView
    private lateinit var tvContent: EmojiHtmlTextView

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun getLayout(): Int {
        return R.layout.view_soft_nodges_notification
    }

    override fun getRoot(): ViewGroup {
        return this
    }

    override fun onCreateView(v: View, attrs: AttributeSet?) {
        ivImage = v.findViewById(R.id.ivImage)
        tvContent = v.findViewById(R.id.tvContent)
    }

    /**
     * Only valid after onCreateView has assigned the lateinit views. image is a drawable resource
     * id, and content replaces the whole text each call.
     */
    fun bind(image: Int, content: String) {
        ivImage.setImageResource(image)
        tvContent.text = content
    }
}
