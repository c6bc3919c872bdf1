/*
 * Flattens three lists into one swipeable list: pending friend requests, favourites and other
 * friends. Each non-empty section gets a header row, followed by its item rows when the section is
 * expanded. The setters and updateFavourite change the lists and then call refresh, which
 * recomputes the row counts and notifies the view; a header tap flips that section's expanded flag
 * and refreshes the same way. When binding, fillValues first asks the three header checks about a
 * position, and otherwise maps it to a model with getFriendModel, which walks the sections in the
 * same order with the same offsets. Taps on a row, call, message, accept or decline are passed to
 * the registered listeners with the bound model and position.
 */
package com.pririlin.moco360.main.friend.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.daimajia.swipe.adapters.BaseSwipeAdapter
import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.ImageUtils
import com.pririlin.moco360.main.friend.model.BaseFriendModel
import com.pririlin.moco360.main.friend.model.FriendModel
import com.pririlin.moco360.main.friend.model.FriendRequestModel

class FriendListAdapter(private val mContext: Context) : BaseSwipeAdapter() {
    /**
     * The adapter owns these lists: the setters copy entries into them, so later changes to the
     * caller's list object itself do not reach the adapter until a setter is called again.
     */
    private val mPendingRequests = ArrayList<FriendRequestModel>()
    private val mFavourite = ArrayList<FriendModel>()
    private val mFriend = ArrayList<FriendModel>()

    /**
     * Only shows or hides the header text at bind time; header rows are still counted in mCount
     * and still take positions.
     */
    var showHeader = true

    /**
     * Total row count returned by getCount; only refresh updates it.
     */
    private var mCount = 0
    /**
     * Number of non-empty sections, 0 to 3; each gets one header row whether or not it is
     * expanded.
     */
    private var mHeaderCount = 0

    /**
     * All start expanded and are flipped only by the header click listeners; a collapsed section
     * keeps its header but adds no item rows.
     */
    private var mIsPendingRequestExpanded = true
    private var mIsFavouriteExpanded = true
    private var mIsFriendExpanded = true

    private var mItemClickListener: OnItemClickListener? = null
    private var mAcceptOrDeclineListener: OnAcceptOrDeclineFriendClickListener? = null
    private var mOnMakeCallOrMessageToFriendListener: OnMakeCallOrMessageToFriendListener? = null

    /**
     * The item is just the position; fillValues gets the model from the position, not through
     * getItem.
     */
    override fun getItem(position: Int) = position

    override fun getItemId(position: Int) = position.toLong()

    override fun getCount() = mCount

    override fun getSwipeLayoutResourceId(position: Int) = R.id.slItem

    /**
     * Header rows and item rows inflate the same layout, so fillValues has to set the visibility
     * of every child on each bind.
     */
    override fun generateView(position: Int, parent: ViewGroup): View {
        return LayoutInflater.from(mContext).inflate(R.layout.view_friend_with_action_item_list, parent, false)
    }

    /**
     * Views are recycled across row kinds, so each branch resets every child it touches: header
     * branches hide all item views, and the item branch hides the header.
     */
    override fun fillValues(position: Int, convertView: View?) {
        val tvHeader = convertView?.findViewById<TextView>(R.id.tvHeader)
        val fivItem = convertView?.findViewById<FriendItemListView>(R.id.fivItem)
        val lnCall = convertView?.findViewById<LinearLayout>(R.id.lnCall)
        val lnMessage = convertView?.findViewById<LinearLayout>(R.id.lnMessage)
        val vActionDivider = convertView?.findViewById<View>(R.id.vActionDivider)
        val vItemDivider = convertView?.findViewById<View>(R.id.vItemDivider)
        // A header label shows the full size of its section even when collapsed; the arrow
        // drawable follows the expanded flag.
        if (isPendingRequestHeader(position)) {
            fivItem?.visibility = View.GONE
            lnCall?.visibility = View.GONE
            lnMessage?.visibility = View.GONE
            vActionDivider?.visibility = View.GONE
            vItemDivider?.visibility = View.GONE
            tvHeader?.visibility = if (showHeader) View.VISIBLE else View.GONE
            tvHeader?.text = mContext.getString(R.string.lb_pending_requests, mPendingRequests.size)
            tvHeader?.setOnClickListener(mPendingRequestHeaderClick)
            tvHeader?.setCompoundDrawablesWithIntrinsicBounds(0, 0, if (mIsPendingRequestExpanded) R.drawable.ic_arrow_expand_black_24dp else R.drawable.ic_arrow_collapse_black_24px, 0)
        } else if (isFavouriteHeader(position)) {
            fivItem?.visibility = View.GONE
            lnCall?.visibility = View.GONE
            lnMessage?.visibility = View.GONE
            vActionDivider?.visibility = View.GONE
            vItemDivider?.visibility = View.GONE
            tvHeader?.visibility = if (showHeader) View.VISIBLE else View.GONE
            tvHeader?.text = mContext.getString(R.string.lb_favourites, mFavourite.size)
            tvHeader?.setOnClickListener(mFavouriteHeaderClick)
            tvHeader?.setCompoundDrawablesWithIntrinsicBounds(0, 0, if (mIsFavouriteExpanded) R.drawable.ic_arrow_expand_black_24dp else R.drawable.ic_arrow_collapse_black_24px, 0)
        } else if (isFriendHeader(position)) {
            fivItem?.visibility = View.GONE
            lnCall?.visibility = View.GONE
            lnMessage?.visibility = View.GONE
            vActionDivider?.visibility = View.GONE
            vItemDivider?.visibility = View.GONE
            tvHeader?.visibility = if (showHeader) View.VISIBLE else View.GONE
            tvHeader?.text = mContext.getString(R.string.lb_friends, mFriend.size)
            tvHeader?.setOnClickListener(mFriendHeaderClick)
            tvHeader?.setCompoundDrawablesWithIntrinsicBounds(0, 0, if (mIsFriendExpanded) R.drawable.ic_arrow_expand_black_24dp else R.drawable.ic_arrow_collapse_black_24px, 0)
        } else {
            val friend = getFriendModel(position)
            if (friend != null) {
                // Accept and decline appear only on rows inside the expanded pending section,
                // while call and message are shown on every item row, pending ones included.
                val actionVisibility = if (isPendingRequest(position)) View.VISIBLE else View.GONE
                tvHeader?.visibility = View.GONE
                vItemDivider?.visibility = if (isHideDivider(position, friend)) View.GONE else View.VISIBLE

                lnCall?.visibility = View.VISIBLE
                // The lambdas capture friend and position from this bind, so a tap reports the row
                // as it was when it was last bound.
                lnCall?.setOnClickListener {
                    mOnMakeCallOrMessageToFriendListener?.onCallToFriend(friend, position)
                }

                lnMessage?.visibility = View.VISIBLE
                lnMessage?.setOnClickListener {
                    mOnMakeCallOrMessageToFriendListener?.onMessageToFriend(friend, position)
                }
                vActionDivider?.visibility = View.VISIBLE

                fivItem?.visibility = View.VISIBLE
                fivItem?.btnAccept?.visibility = actionVisibility
                fivItem?.btnAccept?.setOnClickListener {
                    // The type check guards the smart cast; these buttons are visible only on
                    // pending rows, which hold FriendRequestModel entries.
                    if (friend is FriendRequestModel) {
                        mAcceptOrDeclineListener?.onAcceptFriendClick(friend, position)
                    }
                }
                fivItem?.btnDecline?.visibility = actionVisibility
                fivItem?.btnDecline?.setOnClickListener {
                    if (friend is FriendRequestModel) {
                        mAcceptOrDeclineListener?.onDeclineFriendClick(friend, position)
                    }
                }
                fivItem?.title?.text = friend.name
                fivItem?.subTitle?.text = friend.countryName
                fivItem?.subTitle?.setCompoundDrawablesWithIntrinsicBounds(ImageUtils.loadFlagFromAssets(mContext, friend.countryCode
                        ?: ""), null, null, null)
                ImageUtils.loadCircleImage(fivItem?.avatar, friend.avatarUrl
                        ?: "")
                fivItem?.setOnClickListener {
                    mItemClickListener?.onItemClick(friend, position)
                }
            }
        }
    }

    /**
     * Hides the divider under the last pending entry, under the last favourite (both matched by
     * reference) and under the final row. Example: with 2 pending, 3 favourites and 4 friends, all
     * expanded, mCount is 12 and rows 2, 6 and 11 have no divider.
     */
    private fun isHideDivider(position: Int, friend: BaseFriendModel) = isLastPendingRequestItem(friend) || isLastFavourites(friend) || isLastItem(position)

    private fun isLastPendingRequestItem(friend: BaseFriendModel) =
            if (mPendingRequests.isEmpty()) {
                false
            } else {
                friend === mPendingRequests[mPendingRequests.size - 1]
            }

    private fun isLastFavourites(friend: BaseFriendModel) =
            if (mFavourite.isEmpty()) {
                false
            } else {
                friend === mFavourite[mFavourite.size - 1]
            }

    private fun isLastItem(position: Int) = position == mCount - 1

    @Synchronized
    fun setPendingRequests(pendingRequests: ArrayList<FriendRequestModel>?) {
        mPendingRequests.clear()
        pendingRequests?.let {
            mPendingRequests.addAll(it)
        }
        refresh()
    }

    @Synchronized
    fun setFavourites(favourites: ArrayList<FriendModel>?) {
        mFavourite.clear()
        favourites?.let {
            mFavourite.addAll(it)
        }
        refresh()
    }

    @Synchronized
    fun setFriends(friends: ArrayList<FriendModel>?) {
        mFriend.clear()
        friends?.let {
            mFriend.addAll(it)
        }
        refresh()
    }

    @Synchronized
    fun getAllFriend(): ArrayList<FriendModel> {
        return ArrayList<FriendModel>().apply {
            addAll(mFavourite)
            addAll(mFriend)
        }
    }

    fun setOnAcceptOrDeclineFriendClickListener(listener: OnAcceptOrDeclineFriendClickListener) {
        mAcceptOrDeclineListener = listener
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        mItemClickListener = listener
    }

    fun setOnMakeCallOrMessageToFriendListener(listener: OnMakeCallOrMessageToFriendListener) {
        mOnMakeCallOrMessageToFriendListener = listener
    }

    @Synchronized
    fun updateFavourite(userId: Long, isFavourite: Boolean) {
        if (isFavourite) {
            val model = mFriend.firstOrNull { it.friend.id == userId }
            model?.let {
                it.type = 1
                mFriend.remove(it)
                mFavourite.add(0, it)
            }
        } else {
            val model = mFavourite.firstOrNull { it.friend.id == userId }
            model?.let {
                it.type = 0
                mFavourite.remove(it)
                mFriend.add(0, it)
            }
        }
        refresh()
    }

    /**
     * computeHeaderCount must run first because computeCount adds mHeaderCount;
     * notifyDataSetChanged then rebinds rows against the new counts.
     */
    private fun refresh() {
        computeHeaderCount()
        computeCount()
        notifyDataSetChanged()
    }

    private fun hasPendingRequest() = mPendingRequests.isNotEmpty()
    private fun hasFavourite() = mFavourite.isNotEmpty()
    private fun hasFriend() = mFriend.isNotEmpty()

    private fun computeHeaderCount() {
        var count = 0
        if (hasPendingRequest()) {
            count++
        }
        if (hasFavourite()) {
            count++
        }
        if (hasFriend()) {
            count++
        }
        mHeaderCount = count
    }

    /**
     * A collapsed section displays no items; these values feed both the total count and the header
     * and item offsets.
     */
    private fun getDisplayPendingRequestCount() = if (mIsPendingRequestExpanded) mPendingRequests.size else 0

    private fun getDisplayFavouriteCount() = if (mIsFavouriteExpanded) mFavourite.size else 0

    private fun getDisplayFriendCount() = if (mIsFriendExpanded) mFriend.size else 0

    /**
     * Example: 2 pending (expanded), 3 favourites (collapsed) and 4 friends (expanded) give 2 + 0
     * + 4 + 3 headers = 9 rows.
     */
    private fun computeCount() {
        mCount = getDisplayPendingRequestCount() +
                getDisplayFavouriteCount() +
                getDisplayFriendCount() +
                mHeaderCount
    }

    private fun isPendingRequestHeader(position: Int): Boolean {
        return hasPendingRequest() && (position == 0)
    }

    /**
     * The favourites header comes after the pending header and its displayed items. Example: 2
     * expanded pending requests put it at 2 + 1 = 3; if they are collapsed, at 1; with no pending
     * requests, at 0.
     */
    private fun isFavouriteHeader(position: Int): Boolean {
        return hasFavourite() && (
                (!hasPendingRequest() && position == 0) ||
                        (hasFavourite() && (position == (getDisplayPendingRequestCount() + (if (hasPendingRequest()) 1 else 0))))
                )
    }

    /**
     * The friends header comes after both earlier headers and their displayed items. Example: 2
     * expanded pending requests and 3 collapsed favourites put it at 2 + 0 + 1 + 1 = 4.
     */
    private fun isFriendHeader(position: Int): Boolean {
        return (!hasPendingRequest() && !hasFavourite() && position == 0) ||
                (hasFriend() && (position == ((getDisplayPendingRequestCount() + getDisplayFavouriteCount() + (if (hasPendingRequest()) 1 else 0) + (if (hasFavourite()) 1 else 0)))))
    }

    /**
     * Walks the sections in display order, moving offset past each header and its displayed items.
     * Offset ends one past the section, so position - offset + size gives the index inside it.
     * Example: 2 expanded pending requests give offset 3; 3 expanded favourites then reach offset
     * 7, so position 5 maps to mFavourite[5 - 7 + 3] = mFavourite[1]. Header positions return
     * null.
     */
    private fun getFriendModel(position: Int): BaseFriendModel? {
        var offset = 0

        if (hasPendingRequest()) {
            if (mIsPendingRequestExpanded) {
                offset = mPendingRequests.size + 1
                if (position != 0 && position < offset) {
                    return mPendingRequests[position - offset + mPendingRequests.size]
                }
            } else {
                // A collapsed pending section still takes one row for its header.
                offset = 1
            }
        }

        if (hasFavourite()) {
            // position of the favourites header
            val headerPosition = offset
            if (mIsFavouriteExpanded) {
                offset += (mFavourite.size + 1)
                if (position != headerPosition && position < offset) {
                    return mFavourite[position - offset + mFavourite.size]
                }
            } else {
                offset += 1
            }
        }

        if (hasFriend()) {
            // position of the friends header
            val headerPosition = offset
            // No collapsed branch is needed here because no section follows friends.
            if (mIsFriendExpanded) {
                offset += (mFriend.size + 1)
                if (position != headerPosition && position < offset) {
                    return mFriend[position - offset + mFriend.size]
                }
            }
        }
        return null
    }

    /**
     * True only for positions 1 through mPendingRequests.size while the pending section is
     * expanded; its header and every later position give false.
     */
    private fun isPendingRequest(position: Int): Boolean {
        var offset = 0

        if (hasPendingRequest()) {
            if (mIsPendingRequestExpanded) {
                if (position == 0) {
                    return false
                }
                offset = mPendingRequests.size + 1
                if (position < offset) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Toggling changes mCount and shifts the positions of every later section, so refresh must
     * follow.
     */
    private val mPendingRequestHeaderClick = View.OnClickListener {
        mIsPendingRequestExpanded = !mIsPendingRequestExpanded
        refresh()
    }

    private val mFavouriteHeaderClick = View.OnClickListener {
        mIsFavouriteExpanded = !mIsFavouriteExpanded
        refresh()
    }

    private val mFriendHeaderClick = View.OnClickListener {
        mIsFriendExpanded = !mIsFriendExpanded
        refresh()
    }

    interface OnItemClickListener {
        fun onItemClick(baseFriendModel: BaseFriendModel, position: Int)
    }

    /**
     * Called only from rows of the pending section, the only rows that show accept and decline.
     */
    interface OnAcceptOrDeclineFriendClickListener {
        fun onAcceptFriendClick(friendRequestModel: FriendRequestModel, position: Int)
        fun onDeclineFriendClick(friendRequestModel: FriendRequestModel, position: Int)
    }

    interface OnMakeCallOrMessageToFriendListener {
        fun onCallToFriend(friendModel: BaseFriendModel, position: Int)
        fun onMessageToFriend(friendModel: BaseFriendModel, position: Int)
    }
}
