/*
 * Displays a chat message with a link preview, reusing TextItemListView's views and adding a
 * content block with an image, a title, a subtitle and a domain name. onCreateView lets the parent
 * bind first, because it then changes tvMain, which the parent provides.
 */
package com.pririlin.moco360.chat.view.item

import android.content.Context
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.pririlin.moco360.R

class LinkItemListView : TextItemListView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    private lateinit var lnContent: LinearLayout
    private lateinit var ivMainImage: ImageView
    private lateinit var tvMainTitle: TextView
    private lateinit var tvMainSubTitle: TextView
    private lateinit var tvDomainName: TextView

    override fun getLayout(): Int {
        return R.layout.view_link_item_view
    }

    override fun onCreateView(v: View, attrs: AttributeSet?) {
        super.onCreateView(v, attrs)
        // LinkMovementMethod makes clickable spans in the main text respond to taps; without it,
        // links would render but would not open.
        tvMain.movementMethod = LinkMovementMethod.getInstance()

        lnContent = v.findViewById(R.id.lnContent)
        ivMainImage = v.findViewById(R.id.ivMainImage)
        tvMainTitle = v.findViewById(R.id.tvMainTitle)
        tvMainSubTitle = v.findViewById(R.id.tvMainSubTitle)
        tvDomainName = v.findViewById(R.id.tvDomainName)
    }
}
