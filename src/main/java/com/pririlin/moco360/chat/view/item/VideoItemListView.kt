/*
 * Supplies the layout for a video message row, names this view as its own root, and captures the
 * row's child views in onCreateView. The lateinit fields are assigned only there, so showProgress
 * and dismissProgress throw UninitializedPropertyAccessException if called before it has run.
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
import android.widget.ProgressBar
import android.widget.VideoView

import com.pririlin.moco360.R

class VideoItemListView : MessageItemListView {
    private lateinit var lnControl: LinearLayout
    private lateinit var flContent: FrameLayout
    private lateinit var vvMain: VideoView
    private lateinit var ivMain: ImageView
    private lateinit var ivPlay: ImageView
    private lateinit var btnResend: Button
    private lateinit var pbProgress: ProgressBar

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun getLayout(): Int {
        return R.layout.view_video_item_view
    }

    override fun getRoot(): ViewGroup =
        this

    override fun onCreateView(v: View, attrs: AttributeSet?) {
        super.onCreateView(v, attrs)
        lnControl = v.findViewById(R.id.lnControl)
        flContent = v.findViewById(R.id.flContent)
        vvMain = v.findViewById(R.id.vvMain)
        ivMain = v.findViewById(R.id.ivMain)
        ivPlay = v.findViewById(R.id.ivPlay)
        btnResend = v.findViewById(R.id.btnResend)
        pbProgress = v.findViewById(R.id.pbProgress)
    }


    /**
     * Hides the play icon with GONE while loading, so the spinner and the icon never show
     * together; dismissProgress reverses both.
     */
    fun showProgress() {
        pbProgress.visibility = View.VISIBLE
        ivPlay.visibility = View.GONE
    }

    fun dismissProgress() {
        pbProgress.visibility = View.GONE
        ivPlay.visibility = View.VISIBLE
    }
}
