package com.pririlin.moco360.main.history.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.pririlin.moco360.R
import com.pririlin.moco360.base.view.BaseView
import de.hdodenhof.circleimageview.CircleImageView

/**
 * A round avatar of the history carousel, as tall as it is wide, with a dark cover that marks the
 * avatars other than the current one.
 */
class VideoChatAvatarItemListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    BaseView(context, attrs) {

    var ivAvatar: CircleImageView? = null
    var vCover: View? = null

    override fun getRoot(): ViewGroup = this

    override fun getLayout(): Int = R.layout.view_video_chat_avatar_item_list

    override fun onCreateView(v: View, attrs: AttributeSet?) {
        ivAvatar = v.findViewById(R.id.ivAvatar)
        vCover = v.findViewById(R.id.vCover)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }
}
