/*
 * Abstract base for message rows that binds the participant avatar, read-status icon and
 * share-action container used by its subclasses, and exposes the avatar and share container to
 * outside callers. Subclasses that override onCreateView must call super first, because reading
 * these lateinit fields before then throws UninitializedPropertyAccessException.
 */
package com.pririlin.moco360.chat.view.item

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

import com.pririlin.moco360.R
import com.pririlin.moco360.base.view.BaseView

abstract class MessageItemListView : BaseView {
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)


    protected lateinit var ivParticipantReadStatus: ImageView
    protected lateinit var ivParticipantAvatar: ImageView

    fun getParticipantAvatar() = ivParticipantAvatar

    protected lateinit var vParticipantShareActionContainer: View

    fun getParticipantShareActionContainer() = vParticipantShareActionContainer

    override fun onCreateView(v: View, attrs: AttributeSet?) {
        ivParticipantAvatar = v.findViewById(R.id.ivParticipantAvatar)
        ivParticipantReadStatus = v.findViewById(R.id.ivParticipantReadStatus)
        vParticipantShareActionContainer = v.findViewById(R.id.vParticipantShareActionContainer)
    }
}
