/*
 * A compound view that shows one of three friend-request states: an add-friend button, a
 * pending-request label, or accept and decline buttons under a message naming the other user.
 * onCreateView binds the child views from the layout and sends all three button taps to onClick,
 * so it has to run before any show method touches the lateinit fields. Each show method sets every
 * child's visibility and stores or clears the callbacks. onClick then forwards a tap to whichever
 * callback the last show call left set.
 */
package com.pririlin.moco360.main.friend.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.pririlin.moco360.R
import com.pririlin.moco360.base.view.BaseView
import com.pririlin.moco360.base.view.FlexibleTextView

class RequireAddFriendView : BaseView, View.OnClickListener {

    private lateinit var btnAddFriend: FlexibleTextView
    private lateinit var btnAcceptFriend: Button
    private lateinit var btnDeclineFriend: Button
    private lateinit var tvAddFriendMessage: TextView
    private lateinit var tvPendingRequest: TextView

    /**
     * Amount handed to the add-friend callback; the pending and accept-or-decline states reset it
     * to zero.
     */
    private var mPrice: Int = 0
    /**
     * A null callback means the matching tap is silently ignored by onClick.
     */
    private var mAddFriendClick: ((Int) -> Unit)? = null
    private var mAcceptFriendClick: ((View) -> Unit)? = null
    private var mDeclineFriendClick: ((View) -> Unit)? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun getLayout(): Int {
        return R.layout.view_require_add_friend
    }

    override fun getRoot(): ViewGroup {
        return this
    }

    /**
     * Finds the children in the inflated layout and registers this view as the click listener for
     * all three buttons, which is what lets onClick dispatch by view id.
     */
    override fun onCreateView(v: View, attrs: AttributeSet?) {
        btnAddFriend = v.findViewById(R.id.btnAddFriend)
        tvAddFriendMessage = v.findViewById(R.id.tvAddFriendMessage)
        tvPendingRequest = v.findViewById(R.id.tvPendingRequest)
        btnDeclineFriend = v.findViewById(R.id.btnDeclineFriend)
        btnAcceptFriend = v.findViewById(R.id.btnAcceptFriend)

        btnAddFriend.setOnClickListener(this)
        btnAcceptFriend.setOnClickListener(this)
        btnDeclineFriend.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Passes the price captured when showAddFriend ran, not a fresh value from the
            // supplier.
            R.id.btnAddFriend -> mAddFriendClick?.invoke(mPrice)

            R.id.btnDeclineFriend -> if (v != null) {
                mDeclineFriendClick?.invoke(v)
            }

            R.id.btnAcceptFriend -> if (v != null) {
                mAcceptFriendClick?.invoke(v)
            }
        }
    }

    /**
     * The price supplier is read once here. For example, a supplier returning 50 gives the priced
     * label formatted with 50, and later taps pass 50; a supplier returning 0 or a negative value
     * gives the plain add-friend label.
     */
    fun showAddFriend(onAddFriendClick: (Int) -> Unit, price: () -> Int) {
        tvAddFriendMessage.visibility = View.GONE

        mAddFriendClick = onAddFriendClick
        mPrice = price.invoke()

        btnAddFriend.text = if (mPrice > 0) {
            btnAddFriend.context.getString(
                R.string.lb_private_chat_add_friend,
                mPrice
            )
        } else {
            btnAddFriend.context.getString(R.string.lb_add_friend)
        }
        btnAddFriend.visibility = View.VISIBLE
        tvPendingRequest.visibility = View.GONE

        // Clearing the accept and decline callbacks as well as hiding their buttons keeps a tap
        // from reaching handlers set by an earlier state.
        mDeclineFriendClick = null
        btnDeclineFriend.visibility = View.GONE

        mAcceptFriendClick = null
        btnAcceptFriend.visibility = View.GONE
    }

    /**
     * Hides every button and shows only the pending label, dropping all three callbacks so no tap
     * is forwarded.
     */
    fun showPendingAddFriend() {
        tvAddFriendMessage.visibility = View.GONE

        mAddFriendClick = null
        mPrice = 0
        btnAddFriend.visibility = View.GONE
        tvPendingRequest.visibility = View.VISIBLE

        mDeclineFriendClick = null
        btnDeclineFriend.visibility = View.GONE

        mAcceptFriendClick = null
        btnAcceptFriend.visibility = View.GONE
    }

    /**
     * friendName is read once to fill the message text. The add-friend button is hidden, so only
     * accept and decline can be tapped in this state.
     */
    fun showAcceptOrDeclineFriend(
        onAccept: (View) -> Unit,
        onDecline: (View) -> Unit,
        friendName: () -> String
    ) {
        tvAddFriendMessage.text =
            tvAddFriendMessage.context.getString(R.string.msg_add_friend, friendName.invoke())
        tvAddFriendMessage.visibility = View.VISIBLE
        btnAddFriend.visibility = View.GONE
        mPrice = 0
        tvPendingRequest.visibility = View.GONE

        mDeclineFriendClick = onDecline
        btnDeclineFriend.visibility = View.VISIBLE

        mAcceptFriendClick = onAccept
        btnAcceptFriend.visibility = View.VISIBLE
    }
}
