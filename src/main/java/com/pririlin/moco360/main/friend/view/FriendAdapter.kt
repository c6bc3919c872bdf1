/*
 * Builds a swipeable list of up to three collapsible sections: pending friend requests, favourites
 * and other friends. Each non-empty section gets a header row. Every data change goes through
 * refresh, which recomputes the header count and then the total row count before telling the list
 * to redraw. The header checks and getFriendModel work out section boundaries from the list sizes
 * and expanded flags the same way computeCount does, so all of them must change together.
 * fillValues uses one layout for every row, shows only the parts that suit a header or a friend
 * row, and passes clicks to whichever listeners are set.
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

class FriendAdapter(private val mContext: Context) : BaseSwipeAdapter() {
    interface OnItemClickListener {
        fun onItemClick(baseFriendModel: BaseFriendModel, position: Int)
    }

    interface OnMakeCallOrMessageToFriendListener {
        fun onCallToFriend(friendModel: BaseFriendModel, position: Int)
        fun onMessageToFriend(friendModel: BaseFriendModel, position: Int)
    }

    interface OnAcceptOrDeclineFriendClickListener {
        fun onAcceptFriendClick(friendRequestModel: FriendRequestModel, position: Int)
        fun onDeclineFriendClick(friendRequestModel: FriendRequestModel, position: Int)
    }

    /**
     * Total rows including headers, cached by computeCount; it stays 0 until the first refresh, so
     * the list is empty before any setter runs.
     */
    private var mCount: Int = 0
    /**
     * Number of non-empty sections, from 0 to 3.
     */
    private var mHeaderCount: Int = 0
    private val mPendingRequests = ArrayList<FriendRequestModel>()
    private val mFavourite = ArrayList<FriendModel>()
    private val mFriend = ArrayList<FriendModel>()

    /**
     * All sections start expanded; collapsing one keeps its header row but drops its item rows
     * from the count.
     */
    private var mIsPendingRequestExpanded = true
    private var mIsFavouriteExpanded = true
    private var mIsFriendExpanded = true
    private var mOnMakeCallOrMessageToFriendListener: OnMakeCallOrMessageToFriendListener? = null
    private var mAcceptOrDeclineListener: OnAcceptOrDeclineFriendClickListener? = null
    private var mItemClickListener: OnItemClickListener? = null

    /**
     * Only hides the header text; header positions are still counted in getCount and still occupy
     * rows.
     */
    var showHeader: Boolean = true
    /**
     * Each header click flips its own section's flag, and refresh recounts so that section's rows
     * appear or disappear.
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

    /**
     * Returns the position itself; the row's model is only reachable through getFriendModel.
     */
    override fun getItem(position: Int): Any {
        return position
    }

    override fun getCount(): Int {
        return mCount
    }

    /**
     * Every row type inflates the same layout, so fillValues sets the visibility of each part on
     * every bind to undo whatever state a recycled view carries.
     */
    override fun generateView(position: Int, parent: ViewGroup): View {
        return LayoutInflater.from(mContext).inflate(R.layout.view_friend_with_action_item_list, parent, false)
    }

    override fun fillValues(position: Int, convertView: View?) {
        val tvHeader = convertView?.findViewById<TextView>(R.id.tvHeader)
        val fivItem = convertView?.findViewById<FriendItemListView>(R.id.fivItem)
        val lnCall = convertView?.findViewById<LinearLayout>(R.id.lnCall)
        val lnMessage = convertView?.findViewById<LinearLayout>(R.id.lnMessage)
        val vActionDivider = convertView?.findViewById<View>(R.id.vActionDivider)
        val vItemDivider = convertView?.findViewById<View>(R.id.vItemDivider)

        // The three header checks can't match the same position, because the favourite and friend
        // headers sit at 0 only when the sections before them are empty.
        if (isPendingRequestHeader(position)) {
            fivItem?.visibility = View.GONE
            lnCall?.visibility = View.GONE
            lnMessage?.visibility = View.GONE
            vActionDivider?.visibility = View.GONE
            vItemDivider?.visibility = View.GONE

            tvHeader?.visibility = if (showHeader) View.VISIBLE else View.GONE
            tvHeader?.text = mContext.getString(R.string.lb_pending_requests, mPendingRequests.size)
            tvHeader?.setOnClickListener(mPendingRequestHeaderClick)
            if (mIsPendingRequestExpanded) {
                tvHeader?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_expand_black_24dp, 0)
            } else {
                tvHeader?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_collapse_black_24px, 0)
            }
        } else if (isFavouriteHeader(position)) {
            fivItem?.visibility = View.GONE
            lnCall?.visibility = View.GONE
            lnMessage?.visibility = View.GONE
            vActionDivider?.visibility = View.GONE
            vItemDivider?.visibility = View.GONE

            tvHeader?.visibility = if (showHeader) View.VISIBLE else View.GONE
            tvHeader?.text = mContext.getString(R.string.lb_favourites, mFavourite.size)
            tvHeader?.setOnClickListener(mFavouriteHeaderClick)
            if (mIsFavouriteExpanded) {
                tvHeader?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_expand_black_24dp, 0)
            } else {
                tvHeader?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_collapse_black_24px, 0)
            }
        } else if (isFriendHeader(position)) {
            fivItem?.visibility = View.GONE
            lnCall?.visibility = View.GONE
            lnMessage?.visibility = View.GONE
            vActionDivider?.visibility = View.GONE
            vItemDivider?.visibility = View.GONE

            tvHeader?.visibility = if (showHeader) View.VISIBLE else View.GONE
            tvHeader?.text = mContext.getString(R.string.lb_friends, mFriend.size)
            tvHeader?.setOnClickListener(mFriendHeaderClick)
            if (mIsFriendExpanded) {
                tvHeader?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_expand_black_24dp, 0)
            } else {
                tvHeader?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_collapse_black_24px, 0)
            }
        } else {
            val friendModel = getFriendModel(position)
            if (friendModel != null) {
                val isPendingRequest = isPendingRequest(position)
                tvHeader?.visibility = View.GONE
                // The divider is dropped under the last row of each section, so the next header
                // follows directly, and under the final row of the list.
                vItemDivider?.visibility = if (isHideDivider(position, friendModel)) View.GONE else View.VISIBLE
                lnCall?.visibility = View.VISIBLE
                lnCall?.setOnClickListener {
                    mOnMakeCallOrMessageToFriendListener?.onCallToFriend(friendModel, position)
                }
                lnMessage?.visibility = View.GONE
                lnMessage?.setOnClickListener {
                    mOnMakeCallOrMessageToFriendListener?.onMessageToFriend(friendModel, position)
                }
                vActionDivider?.visibility = View.VISIBLE

                fivItem?.visibility = View.VISIBLE
                // Accept and decline show only on rows inside the expanded pending section, and
                // the type check inside each handler narrows the model to FriendRequestModel for
                // the listener.
                fivItem?.btnAccept?.visibility = if (isPendingRequest) View.VISIBLE else View.GONE
                fivItem?.btnAccept?.setOnClickListener {
                    if (friendModel is FriendRequestModel) {
                        mAcceptOrDeclineListener?.onAcceptFriendClick(friendModel, position)
                    }
                }
                fivItem?.btnDecline?.visibility = if (isPendingRequest) View.VISIBLE else View.GONE
                fivItem?.btnDecline?.setOnClickListener {
                    if (friendModel is FriendRequestModel) {
                        mAcceptOrDeclineListener?.onDeclineFriendClick(friendModel, position)
                    }
                }
                fivItem?.title?.text = friendModel.name
                fivItem?.subTitle?.text = friendModel.countryName
                // A missing country code is passed as an empty string rather than null.
                fivItem?.subTitle?.setCompoundDrawablesWithIntrinsicBounds(ImageUtils.loadFlagFromAssets(mContext, friendModel.countryCode
                        ?: ""), null, null, null)
                val avatar = fivItem?.avatar
                ImageUtils.loadCircleImage(avatar, friendModel.avatarUrl ?: "")
                fivItem?.setOnClickListener {
                    mItemClickListener?.onItemClick(friendModel, position)
                }
            }
        }
    }

    private fun isHideDivider(position: Int, friendModel: BaseFriendModel): Boolean {
        return isLastPendingRequestItem(friendModel) || isLastFavourites(friendModel) || isLastItem(position)
    }

    private fun isLastPendingRequestItem(friendModel: BaseFriendModel): Boolean {
        if (mPendingRequests.isEmpty()) {
            return false
        }
        // Uses identity (===), so only the exact object held in the list counts as last, not one
        // that is merely equal to it.
        return friendModel === mPendingRequests[mPendingRequests.size - 1]
    }

    private fun isLastFavourites(friendModel: BaseFriendModel): Boolean {
        if (mFavourite.isEmpty()) {
            return false
        }
        return friendModel === mFavourite[mFavourite.size - 1]
    }

    private fun isLastItem(position: Int): Boolean {
        return position == mCount - 1
    }

    /**
     * A null argument empties the section. The models are copied into the adapter's own list, so
     * later changes to the caller's list don't reach the adapter until the next set call.
     */
    @Synchronized
    fun setPendingRequests(pendingRequests: ArrayList<FriendRequestModel>?) {
        mPendingRequests.clear()
        if (pendingRequests != null) {
            mPendingRequests.addAll(pendingRequests)
        }
        refresh()
    }

    @Synchronized
    fun setFavourites(favourites: ArrayList<FriendModel>?) {
        mFavourite.clear()
        if (favourites != null) {
            mFavourite.addAll(favourites)
        }
        refresh()
    }

    @Synchronized
    fun setFriends(friends: ArrayList<FriendModel>?) {
        mFriend.clear()
        if (friends != null) {
            mFriend.addAll(friends)
        }
        refresh()
    }

    /**
     * Returns a new list with favourites first and then regular friends; pending requests are left
     * out.
     */
    @Synchronized
    fun getAllFriend(): ArrayList<FriendModel> {
        val all = ArrayList<FriendModel>()
        all.addAll(mFavourite)
        all.addAll(mFriend)
        return all
    }

    fun setOnAcceptOrDeclineFriendClickListener(listener: OnAcceptOrDeclineFriendClickListener) {
        this.mAcceptOrDeclineListener = listener
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.mItemClickListener = listener
    }

    fun setOnMakeCallOrMessageToFriendListener(listener: OnMakeCallOrMessageToFriendListener) {
        mOnMakeCallOrMessageToFriendListener = listener
    }

    /**
     * Moves the matching friend to the front of the other section and updates its type. If no
     * friend matches userId, the lists stay as they are, but refresh still runs.
     */
    @Synchronized
    fun updateFavourite(userId: Long, isFavourite: Boolean) {
        if (isFavourite) {
            val favourite = mFriend.find { it.friend.id == userId }
            if (favourite != null) {
                // 1 marks a favourite friend
                favourite.type = 1
                mFriend.remove(favourite)
                mFavourite.add(0, favourite)
            }
        } else {
            val favourite = mFavourite.find { it.friend.id == userId }
            if (favourite != null) {
                // 0 marks a regular friend
                favourite.type = 0
                mFavourite.remove(favourite)
                mFriend.add(0, favourite)
            }
        }
        refresh()
    }

    /**
     * The header count must be computed first, because computeCount adds mHeaderCount.
     */
    private fun refresh() {
        computeHeaderCount()
        computeCount()
        notifyDataSetChanged()
    }

    /**
     * Ids are positions, so an id names a different friend after any reorder or collapse.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * The swipe library looks up this view id in each row to find its swipe layout.
     */
    override fun getSwipeLayoutResourceId(position: Int): Int {
        return R.id.slItem
    }

    private fun hasPendingRequest(): Boolean {
        return !mPendingRequests.isEmpty()
    }

    private fun hasFavourite(): Boolean {
        return !mFavourite.isEmpty()
    }

    private fun hasFriend(): Boolean {
        return !mFriend.isEmpty()
    }

    private fun computeHeaderCount() {
        var headerCount = 0
        if (hasPendingRequest()) headerCount++
        if (hasFavourite()) headerCount++
        if (hasFriend()) headerCount++
        mHeaderCount = headerCount
    }

    /**
     * A collapsed section shows no item rows, but its header is still counted in mHeaderCount.
     */
    private fun getDisplayPendingRequestCount(): Int {
        return if (mIsPendingRequestExpanded) mPendingRequests.size else 0
    }

    private fun getDisplayFavouriteCount(): Int {
        return if (mIsFavouriteExpanded) mFavourite.size else 0
    }

    private fun getDisplayFriendCount(): Int {
        return if (mIsFriendExpanded) mFriend.size else 0
    }

    /**
     * Example: 2 pending requests expanded, 3 favourites collapsed and 4 friends expanded give 2 +
     * 0 + 4 + 3 headers = 9 rows.
     */
    private fun computeCount() {
        mCount = getDisplayPendingRequestCount() + getDisplayFavouriteCount() + getDisplayFriendCount() + mHeaderCount
    }

    /**
     * When pending requests exist, their header is always row 0.
     */
    private fun isPendingRequestHeader(position: Int): Boolean {
        return hasPendingRequest() && position == 0
    }

    /**
     * The favourite header comes after the displayed pending rows plus the pending header, if
     * there is one. With 2 expanded pending requests it is at 0 + 2 + 1 = 3.
     */
    private fun isFavouriteHeader(position: Int): Boolean {
        return when {
            !hasFavourite() -> return false
            !hasPendingRequest() && position == 0 -> return true
            hasFavourite() && position == getDisplayPendingRequestCount() + if (hasPendingRequest()) 1 else 0 -> return true
            else -> return false
        }
    }

    /**
     * The friend header comes after the displayed rows and headers of both earlier sections. With
     * the 9-row example above it is at 2 + 0 + 1 + 1 = 4.
     */
    private fun isFriendHeader(position: Int): Boolean {
        return when {
            !hasPendingRequest() && !hasFavourite() && position == 0 -> return true
            hasFriend() && position == getDisplayPendingRequestCount() + getDisplayFavouriteCount() +
                    (if (hasPendingRequest()) 1 else 0) + if (hasFavourite()) 1 else 0 -> return true
            else -> return false
        }
    }

    /**
     * Walks the sections in display order, moving numberItem to each section's header position. A
     * position that falls strictly between a header and the section's end maps to an index in that
     * section's list.
     */
    private fun getFriendModel(position: Int): BaseFriendModel? {
        // numberItem is the position of the next section's header
        var numberItem = 0

        if (hasPendingRequest()) {
            if (mIsPendingRequestExpanded) {
                numberItem = mPendingRequests.size + 1

                if (position != 0 && position < numberItem) {
                    return mPendingRequests[position - 1]
                }
            } else {
                numberItem = 1
            }
        }

        // With 2 expanded pending requests, numberItem is 3 here. If favourites are collapsed,
        // sectionEnd is 4 and no favourite is returned.
        if (hasFavourite()) {
            var sectionEnd = numberItem + 1

            if (mIsFavouriteExpanded) {
                sectionEnd += mFavourite.size

                if (position != numberItem && position < sectionEnd) {
                    return mFavourite[position - numberItem - 1]
                }
            }
            numberItem = sectionEnd
        }

        // Continuing the example, with numberItem 4 and 4 friends, sectionEnd is 9, and position 6
        // maps to mFriend[6 - 4 - 1], which is mFriend[1].
        if (hasFriend()) {
            if (mIsFriendExpanded) {
                val sectionEnd = numberItem + 1 + mFriend.size

                if (position != numberItem && position < sectionEnd) {
                    return mFriend[position - numberItem - 1]
                }
            }
        }
        // Reached for header positions, for rows of collapsed sections and for positions past the
        // end.
        return null
    }

    /**
     * True only for rows 1 through the size of the expanded pending section. With 2 requests, that
     * is positions 1 and 2.
     */
    private fun isPendingRequest(position: Int): Boolean {
        if (!hasPendingRequest()) {
            return false
        }

        if (!mIsPendingRequestExpanded) {
            return false
        }

        var numberItem = 0
        numberItem++
        numberItem += mPendingRequests.size

        return position != 0 && position < numberItem
    }
}
