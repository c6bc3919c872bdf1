/*
 * Holds references to the child views of one history row, looked up by id in onCreateView, so the
 * adapter can fill them without repeated lookups. Every field stays null until onCreateView runs,
 * or when the layout has no view with that id, and the adapter reaches them only through safe
 * calls. getRoot returns the view itself.
 */
package com.pririlin.moco360.main.history.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.pririlin.moco360.R
import com.pririlin.moco360.base.view.BaseView

class VideoChatHistoryItemListView : BaseView {

    var ivAvatar: ImageView? = null

    var huiUserInfo: VideoChatHistoryUserInfoItemListView? = null

    var ivMoreAction: ImageView? = null

    var tvDateTime: TextView? = null

    var ivCallFriend: ImageView? = null

    var ivSendMessage: ImageView? = null

    var ivAddFriend: ImageView? = null

    var vCover: View? = null

    var tvPendingRequest: TextView? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun getRoot(): ViewGroup {
        return this
    }

    override fun onCreateView(v: View, attrs: AttributeSet?) {
        ivAvatar = v.findViewById(R.id.ivAvatar)
        huiUserInfo = v.findViewById(R.id.huiUserInfo)
        ivMoreAction = v.findViewById(R.id.ivMoreAction)
        tvDateTime = v.findViewById(R.id.tvDateTime)
        ivCallFriend = v.findViewById(R.id.ivCallFriend)
        ivSendMessage = v.findViewById(R.id.ivSendMessage)
        ivAddFriend = v.findViewById(R.id.ivAddFriend)
        vCover = v.findViewById(R.id.vCover)
        tvPendingRequest = v.findViewById(R.id.tvPendingRequest)
    }

    /**
     * Layout resource whose children carry the ids that onCreateView looks up.
     */
    override fun getLayout(): Int {
        return R.layout.view_video_chat_history_item_list
    }
}
