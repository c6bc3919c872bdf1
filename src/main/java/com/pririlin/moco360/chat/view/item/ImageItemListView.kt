/*
 * Displays an image message row in the chat list, extending MessageItemListView with its own
 * layout. onCreateView first lets the parent bind the avatar, read-status and share views, then
 * binds the control bar, content frame, main image and resend button.
 */
package com.pririlin.moco360.chat.view.item

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import com.pririlin.moco360.R

class ImageItemListView : MessageItemListView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    private lateinit var lnControl: LinearLayout
    private lateinit var flContent: FrameLayout
    private lateinit var ivMain: ImageView

    private lateinit var btnResend: Button

    override fun getRoot(): ViewGroup {
        return this
    }

    override fun getLayout(): Int {
        return R.layout.view_image_item_view
    }

    override fun onCreateView(v: View, attrs: AttributeSet?) {
        // Calling super first is what sets the parent's lateinit views; skipping it would leave
        // them unset.
        super.onCreateView(v, attrs)
        lnControl = v.findViewById(R.id.lnControl)
        flContent = v.findViewById(R.id.flContent)
        ivMain = v.findViewById(R.id.ivMain)
        btnResend = v.findViewById(R.id.btnResend)
    }
}
