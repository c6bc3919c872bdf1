/*
 * Holds the shared layout rules for one-to-one chat rows. A final five-argument onBind sets
 * avatar, share-action, top-space and gravity state, then passes control to a six-argument onBind
 * that subclasses implement, giving it the computed gravity. Subclasses supply their views through
 * nullable getters, and any view a row lacks is skipped by the safe calls. The sender decides
 * gravity and text colour, while the message's BackgroundItemMessageType place in a run decides
 * avatar visibility and top spacing.
 */
package com.pririlin.moco360.chat.view.holder

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.pririlin.moco360.base.model.ImageUtils
import com.pririlin.moco360.base.view.BaseRecyclerViewAdapter
import com.pririlin.moco360.chat.view.BackgroundItemMessageType
import com.pririlin.moco360.chat.view.BaseChatAdapter

abstract class PrivateChatViewHolder<V, T, A : BaseChatAdapter<T>>(view: V, adapter: A, myId: String) :
        BaseChatAdapter.ViewHolder<V, T, A>(view, adapter, myId) where V : View {

    /**
     * Own messages get white text; all others get black.
     */
    protected fun getTextColor(isMine: Boolean): Int = if (isMine) Color.WHITE else Color.BLACK

    /**
     * Own messages align to END, others to START; this one value is used both for the control view
     * and for the subclass's bind.
     */
    protected fun getGravity(isMine: Boolean): Int =
            if (isMine) {
                Gravity.END
            } else {
                Gravity.START
            }

    /**
     * Subclasses choose a background drawable resource from the message, the user's id and the
     * message's place in a run.
     */
    abstract fun getBackgroundResource(obj: T, myId: String, backgroundItemType: BackgroundItemMessageType): Int

    /**
     * The return value may be null; the bind below replaces null with an empty string before
     * loading.
     */
    abstract fun getParticipantAvatarUrl(obj: T): String?

    abstract fun getParticipantShareActionContainer(): View?

    abstract fun getTopSpace(): View?

    abstract fun getParticipantAvatar(): ImageView?

    abstract fun getControlView(): LinearLayout?

    abstract fun onBind(obj: T, position: Int, listener: BaseRecyclerViewAdapter.OnItemClickListener<in T>?, backgroundItemType: BackgroundItemMessageType, isMyMessage: Boolean, contentGravity: Int)

    /**
     * For example, another user's message marked LAST or NORMAL shows its avatar, while any other
     * type, or any own message, gets INVISIBLE. INVISIBLE still keeps the avatar's space in the
     * layout.
     */
    protected fun getParticipantAvatarVisibility(isMine: Boolean, displayMessageType: BackgroundItemMessageType): Int =
            if (!isMine && (displayMessageType == BackgroundItemMessageType.LAST || displayMessageType == BackgroundItemMessageType.NORMAL)) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }

    /**
     * Marked final so every subclass gets the same visibility and gravity setup before its own
     * bind runs.
     */
    final override fun onBind(obj: T, position: Int, listener: BaseRecyclerViewAdapter.OnItemClickListener<in T>?, backgroundItemType: BackgroundItemMessageType, isMyMessage: Boolean) {
        val participantAvatarVisibility = getParticipantAvatarVisibility(isMyMessage, backgroundItemType)
        val gravity = getGravity(isMyMessage)

        getParticipantAvatar()?.visibility = participantAvatarVisibility
        // The share-action container is removed entirely (GONE) for own messages and shown for
        // everyone else's.
        getParticipantShareActionContainer()?.visibility = if (isMyMessage) View.GONE else View.VISIBLE
        // The image is loaded only when the avatar is visible.
        if (participantAvatarVisibility == View.VISIBLE) {
            ImageUtils.loadCircleImage(getParticipantAvatar(), getParticipantAvatarUrl(obj) ?: "")
        }

        // The top space is shown above FIRST or NORMAL rows and collapses for any other type,
        // which removes the gap between messages that follow in a run.
        getTopSpace()?.visibility = if (backgroundItemType == BackgroundItemMessageType.FIRST || backgroundItemType == BackgroundItemMessageType.NORMAL) {
            View.VISIBLE
        } else {
            View.GONE
        }
        getControlView()?.gravity = gravity
        // This call comes last, so the subclass sees visibilities that are already set and
        // receives the same gravity that was applied to the control view.
        onBind(obj, position, listener, backgroundItemType, isMyMessage, gravity)
    }
}
