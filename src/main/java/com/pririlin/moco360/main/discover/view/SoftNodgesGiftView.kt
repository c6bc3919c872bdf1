/*
 * Shows a gift suggestion card that slides in from the right at timed intervals and reports
 * whether the user accepts or declines it. play copies the gift list and the sender details, then
 * posts a runnable on the view. Each run picks a random gift, fills one shared Data holder, binds
 * it to the views and stores the chosen GiftModel in the view's tag. The yes and no buttons read
 * that tag back. registerCallback should come before play: with no callbacks, canPlay counts as
 * true and yes leaves the card on screen.
 */
package com.pririlin.moco360.main.discover.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.ImageUtils
import com.pririlin.moco360.base.view.BaseItemListView
import com.pririlin.moco360.base.view.DebounceButton
import com.pririlin.moco360.main.discover.model.GiftModel

class SoftNodgesGiftView(context: Context, attrs: AttributeSet?) :
    BaseItemListView(context, attrs), View.OnClickListener {
    private lateinit var ivGift: ImageView
    private lateinit var tvPrice: TextView
    private lateinit var btnYes: DebounceButton
    private lateinit var btnNo: DebounceButton
    /**
     * Starts true, so the runnable does nothing until play clears it; stop sets it back.
     */
    private var mIsStopped = true
    private var mOnYes: ((GiftModel) -> Boolean)? = null
    private var mOnNo: ((GiftModel?) -> Unit)? = null
    private var mCanPlay: (() -> Boolean)? = null
    private var mMyAvatar = ""
    private var mMyName = ""
    private var mParticipantName = ""
    private val mGiftList = ArrayList<GiftModel>()
    /**
     * One holder is reused for every shown gift. createData overwrites all six fields before bind,
     * so the empty values captured here are never displayed.
     */
    private val mData = Data(mMyAvatar, mMyName, "", "", 1, 0)

    private val mEnterFromRightAnim: Animation by lazy { AnimationUtils.loadAnimation(getContext(), R.anim.enter_from_right) }

    /**
     * When stopped it exits without posting again, which ends the loop. If canPlay returns false
     * or the list is empty, it hides the view and retries after DELAY_MILLIS.
     */
    private val mPlayRunnable = object : Runnable {
        override fun run() {
            if (mIsStopped) return
            val canPlay = mCanPlay?.invoke() ?: true
            if (canPlay.not()) {
                resumeDelay()
                return
            }
            val model = findGiftModel()
            if (model == null) {
                resumeDelay()
                return
            }
            val data = createData(model)
            bind(data)
            // Set after bind, which had stored the Data in tag, so the tag the buttons read is the
            // GiftModel.
            tag = model
            visibility = View.VISIBLE
            startAnimation(mEnterFromRightAnim)
        }
    }

    constructor(context: Context) : this(context, null)

    /**
     * True from play until stop, including the waits while the card is hidden.
     */
    val isPlaying: Boolean
        get() = mIsStopped.not()

    override fun getLayout(): Int {
        return R.layout.view_soft_nodges_gift
    }

    override fun getRoot(): ViewGroup {
        return this
    }

    override fun getAvatarId(): Int {
        return R.id.ivAvatar
    }

    override fun getTitleId(): Int {
        return R.id.tvName
    }

    override fun getSubTitleId(): Int {
        return R.id.tvMessage
    }

    override fun onCreateView(v: View, attrs: AttributeSet?) {
        super.onCreateView(v, attrs)
        ivGift = v.findViewById(R.id.ivGift)
        tvPrice = v.findViewById(R.id.tvPrice)
        btnNo = v.findViewById(R.id.btnNo)
        btnYes = v.findViewById(R.id.btnYes)

        btnYes.setOnClickListener(this)
        btnNo.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnYes -> {
                val gift = tag
                if (gift == null || gift !is GiftModel) {
                    resumeDelay()
                    return
                }
                // True means the gift is being sent, so the card hides and another appears after
                // the default delay; false keeps the current card visible.
                val isSendingGift = mOnYes?.invoke(gift) ?: false
                if (isSendingGift) {
                    resumeDelay()
                }
            }
            R.id.btnNo -> {
                // Stops before calling back, so onNo runs with the loop ended and the view gone.
                // The tag still holds the last shown gift, or null if none was shown.
                stop()
                val gift = tag
                if (gift == null || gift !is GiftModel) {
                    mOnNo?.invoke(null)
                    return
                }
                mOnNo?.invoke(gift)
            }
        }
    }

    fun registerCallback(
        onYes: ((GiftModel) -> Boolean),
        onNo: ((GiftModel?) -> Unit),
        canPlay: (() -> Boolean)
    ) {
        mOnYes = onYes
        mOnNo = onNo
        mCanPlay = canPlay
    }

    @Synchronized
    fun play(
        getGiftList: () -> ArrayList<GiftModel>,
        myAvatar: () -> String,
        myName: () -> String,
        participantName: () -> String,
        delayMills: () -> Long
    ) {
        // A visible card means a gift is on screen, so a second play is ignored. Otherwise the
        // suppliers are read once here and the first run waits delayMills().
        if (visibility == View.VISIBLE) return
        mIsStopped = false
        mGiftList.clear()
        mGiftList.addAll(getGiftList())
        mMyAvatar = myAvatar()
        mMyName = myName()
        mParticipantName = participantName()
        resumeDelay(delayMills())
    }

    @Synchronized
    fun stop() {
        mIsStopped = true
        reset()
    }

    /**
     * Removes any pending run before posting, so only one run is ever queued. With the default, a
     * hidden card reappears after 10000 ms.
     */
    private fun resumeDelay(delayMills: Long = DELAY_MILLIS) {
        reset()
        postDelayed(mPlayRunnable, delayMills)
    }

    private fun reset() {
        removeCallbacks(mPlayRunnable)
        visibility = View.GONE
    }

    private fun bind(data: Data) {
        ImageUtils.loadCircleImage(avatar, data.myAvatarUrl)
        ImageUtils.loadGiftImage(ivGift, data.giftImageUrl, false)
        title?.text = data.myName
        subTitle?.text = data.message
        // Fills the price template with the count, which createData always sets to 1, and the
        // gift's coin price.
        tvPrice.text = context.resources.getString(
            R.string.lb_soft_nodges_gift_price,
            data.numberOfGift.toString(),
            data.price.toString()
        )
        tag = data
    }

    private fun findGiftModel(): GiftModel? {
        return if (mGiftList.isEmpty()) {
            null
        } else {
            // The pick is uniform, so the same gift can repeat in consecutive runs.
            mGiftList.random()
        }
    }

    private fun createData(gift: GiftModel): Data {
        mData.myAvatarUrl = mMyAvatar
        mData.myName = mMyName
        mData.message = context.getString(R.string.msg_soft_nodges_send_gift, mParticipantName)
        mData.giftImageUrl = gift.giftImageUrl
        mData.numberOfGift = 1
        mData.price = gift.priceInCoin
        return mData
    }

    companion object {
        private const val DELAY_MILLIS = 10000L
    }

    private class Data(
        var myAvatarUrl: String,
        var myName: String,
        var message: String,
        var giftImageUrl: String,
        var numberOfGift: Int,
        var price: Int
    )
}
