/*
 * Shows a suggestion item with an accept-friend button and a price drawn as "(price", a coin icon
 * and a closing bracket. onCreateView lets the parent find the name/message text first and then
 * finds its own views, so the setters work only after inflation. The button forwards to
 * mAcceptFriendClick, which is read at click time, so a null callback turns clicks into no-ops.
 */
package com.pririlin.moco360.chat.view.item

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.pririlin.moco360.R

/**
 * Suggestion for accept friend
 */
class SuggestionAddFriendItemListView : SuggestionTextItemListView {

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    /** @inheritDoc */
    override fun getLayout(): Int {
        return R.layout.view_suggestion_add_friend_item_list
    }

    /** For binding views on the fly */
    override fun getRoot(): ViewGroup? = this

    /** For creating and setting listener immediately after inflated */
    override fun onCreateView(v: View, attrs: AttributeSet?) {
        // Runs first so that tvNameAndMessage is found before this class adds its own views.
        super.onCreateView(v, attrs)
        btnAcceptFriend = v.findViewById(R.id.btnAcceptFriend)
        tvPrice = v.findViewById(R.id.tvPrice)
        ivCoinIcon = v.findViewById(R.id.ivCoinIcon)
        tvCloseBracket = v.findViewById(R.id.tvCloseBracket)
        btnAcceptFriend.setOnClickListener { v -> mAcceptFriendClick?.let { it.invoke(v) } }
    }

    /** Accept contact */
    fun acceptFriendVisibility(visibility: () -> Int) {
        btnAcceptFriend.visibility = visibility()
    }

    fun acceptFriendClick(onClick: ((View) -> Unit)?) {
        mAcceptFriendClick = onClick
    }

    /** Shows "(price", then the coin icon and the closing bracket */
    fun acceptFriendPrice(price: () -> Int, visibility :() -> Int) {
        val visible = visibility()
        val priceInt = price()
        // A price of zero or less shows no number: 0 gives "(" followed by the icon and the
        // bracket, while 50 gives "(50".
        val priceString = if (priceInt <= 0) "" else priceInt.toString()
        tvPrice.text = "("+priceString
        // One visibility value is applied to all three parts, so the price group always shows or
        // hides as a unit.
        tvPrice.visibility = visible
        ivCoinIcon.visibility = visible
        tvCloseBracket.visibility = visible
    }

    private lateinit var btnAcceptFriend: View
    private lateinit var tvPrice: TextView
    private lateinit var ivCoinIcon: ImageView
    private lateinit var tvCloseBracket: TextView
    private var mAcceptFriendClick: ((View) -> Unit)? = null
}
