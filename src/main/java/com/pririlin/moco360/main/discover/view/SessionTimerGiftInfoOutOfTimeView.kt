/*
 * Shows a gift's thumbnail, name, coin price and bonus seconds, filled from lambdas the caller
 * supplies. Layout views are found in onCreateView and kept as protected lateinit fields, so a
 * subclass with its own layout can reuse them. bindView must run only after they are bound, or the
 * lateinit access throws.
 */
package com.pririlin.moco360.main.discover.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.ImageUtils
import com.pririlin.moco360.base.view.BaseView
import com.pririlin.moco360.base.view.FlexibleTextView
import com.pririlin.moco360.main.discover.model.GiftModel

open class SessionTimerGiftInfoOutOfTimeView : BaseView {
    /**
     * Set on each bindView call. Subclasses read it when reporting clicks, and reading it before
     * the first bind throws.
     */
    protected lateinit var mGiftModel: GiftModel

    protected lateinit var ivGiftImage: ImageView
    protected lateinit var tvGiftName: TextView
    protected lateinit var tvGiftPrice: FlexibleTextView
    protected lateinit var tvPlusDuration: TextView

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?): super(context, attrs)

    override fun getRoot(): ViewGroup {
        return this
    }

    override fun getLayout(): Int {
        return R.layout.view_session_timer_gift_info_out_of_time
    }

    override fun onCreateView(v: View, attrs: AttributeSet?) {
        ivGiftImage = v.findViewById(R.id.ivGiftImage)
        tvGiftName = v.findViewById(R.id.tvGiftName)
        tvGiftPrice = v.findViewById(R.id.tvGiftPrice)
        tvPlusDuration = v.findViewById(R.id.tvPlusDuration)
    }

    fun bindView(
        giftModel: () -> GiftModel,
        duration: () -> Int
    ) {
        // Each supplier is invoked once per bind, so the text reflects their values at this
        // moment.
        val giftInfo = giftModel()
        mGiftModel = giftInfo
        ivGiftImage.let {
            ImageUtils.loadGiftImage(it, giftInfo.giftThumbUrl, false)
        }
        tvGiftName.text = giftInfo.giftName

        tvGiftPrice.text = resources.getString(R.string.lb_session_timer_gift_price, giftInfo.priceInCoin.toString())

        // Example: a duration of 30 goes into the format resource as the string "30".
        tvPlusDuration.text = resources.getString(R.string.lb_plus_number_sec, duration().toString())
    }
}
