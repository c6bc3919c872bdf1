/*
 * Shows chat suggestions as rounded, centered text chips built in code. When the mIsStranger
 * callback returns false, add-friend request suggestions are filtered out in both getItemCount and
 * onBindViewHolder, so adapter positions index into the filtered list. Taps go to the listener
 * given to setSuggestionClickListener rather than the base item-click listener. That listener must
 * be set before view holders are created, because each holder copies it when built.
 */
package com.pririlin.moco360.main.discover.view

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.core.content.res.ResourcesCompat

import com.pririlin.moco360.R
import com.pririlin.moco360.base.view.BaseRecyclerViewAdapter
import com.pririlin.moco360.base.view.EmojiHtmlTextView
import com.pririlin.moco360.main.message.model.SuggestionModel

class ChatSuggestionAdapter(
    context: Context,
    suggestionList: ArrayList<SuggestionModel>,
    private val mIsStranger: (() -> Boolean?)? = null
) : BaseRecyclerViewAdapter<SuggestionModel, ChatSuggestionAdapter.ViewHolder>(suggestionList) {

    private var mOnSuggestionClickListener: OnSuggestionClickListener? = null
    private val mTextViewHeight =
        context.resources.getDimensionPixelSize(R.dimen.chat_suggestion_text_view_height)
    private val mMarginHorizontal =
        context.resources.getDimensionPixelSize(R.dimen.chat_suggestion_margin_horizontal_item)
    private val mPaddingHorizontal = context.resources.getDimensionPixelSize(R.dimen.medium_spacing)

    override fun getItemCount(): Int {
        // Strangers (or an unknown state) see every suggestion, friends skip add-friend requests
        if (mIsStranger?.invoke() != false) {
            return super.getItemCount()
        }
        return data.filter { !it.isRequestAddFriend }.count()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Filters again on each bind so positions match the filtered count; if the callback's
        // answer changed since the count and the position falls outside the filtered list, the
        // base bind at the same position in the full list is used.
        if (mIsStranger?.invoke() == false) {
            val data = this.data.filter { !it.isRequestAddFriend }
            if (data.size > position) {
                holder.onBind(data[position], position, mOnItemClickListener)
                return
            }
        }
        super.onBindViewHolder(holder, position)
    }

    /**
     * Builds the chip in code instead of inflating a layout; its height and horizontal margin and
     * padding come from dimensions read once in the constructor.
     */
    override fun getViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val textView = EmojiHtmlTextView(parent.context)
        textView.apply {
            background =
                resources.getDrawable(R.drawable.shape_white_bg_radius_16dp, context.theme)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f)
            setTextColor(Color.parseColor("#000000"))
            typeface = ResourcesCompat.getFont(context, R.font.ff_mark_pro_font)
            gravity = Gravity.CENTER
            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                mTextViewHeight
            )
            params.setMargins(mMarginHorizontal, 0, mMarginHorizontal, 0)
            setPadding(mPaddingHorizontal, 0, mPaddingHorizontal, 0)
            layoutParams = params
        }

        // The holder captures the listener set at this moment; setting one later does not reach
        // holders already created.
        return ViewHolder(textView, mOnSuggestionClickListener)
    }

    interface OnSuggestionClickListener {
        fun onSuggestionClick(suggestion: SuggestionModel, position: Int)
    }

    fun setSuggestionClickListener(onSuggestionClickListener: OnSuggestionClickListener) {
        this.mOnSuggestionClickListener = onSuggestionClickListener
    }

    class ViewHolder(
        val view: EmojiHtmlTextView,
        private var suggestionClickListener: OnSuggestionClickListener? = null
    ) :
        BaseRecyclerViewAdapter.BaseViewHolder<SuggestionModel>(view) {

        /**
         * Clicks report this suggestion and the position from this bind to the suggestion
         * listener.
         */
        override fun onBind(
            obj: SuggestionModel,
            position: Int,
            listener: BaseRecyclerViewAdapter.OnItemClickListener<in SuggestionModel>?
        ) {
            view.text = obj.suggestionText
            view.setOnClickListener {
                suggestionClickListener?.onSuggestionClick(obj, position)
            }
        }
    }
}
