/*
 * Gift-sending control with a count button and a send button. Tapping the count button drops down
 * a popup of choices, and the text of the picked choice becomes the count. Tapping send passes
 * that count, parsed from the button label, to the registered callback. The view itself listens
 * for clicks on both buttons and on every popup child, so onClick dispatches purely by view id.
 */
package com.pririlin.moco360.main.discover.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.PopupWindow
import android.widget.TextView

import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.DeviceUtils
import com.pririlin.moco360.base.model.Logger
import com.pririlin.moco360.base.model.StringUtils
import com.pririlin.moco360.base.view.BaseView

class SendGiftView : BaseView, View.OnClickListener {
    private lateinit var btnNumberOfGift: Button
    private lateinit var btnSendGift: Button

    /**
     * Rebuilt each time the chooser opens. It is kept so an item click can dismiss it and so a tap
     * while it is showing opens no duplicate.
     */
    private var mNumberOfCoinPopup: PopupWindow? = null

    /**
     * Holds a single send callback; onSendClick replaces any earlier one, and a send tap before
     * registration only logs.
     */
    private var mOnSendClick: ((View?, Int) -> Unit)? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun getRoot(): ViewGroup {
        return this
    }

    override fun getLayout(): Int {
        return R.layout.view_send_gift
    }

    override fun onCreateView(v: View, attrs: AttributeSet?) {
        btnSendGift = v.findViewById(R.id.btnSendGift)
        btnNumberOfGift = v.findViewById(R.id.btnNumberOfGift)
        // Both buttons route to this view's onClick.
        btnNumberOfGift.setOnClickListener(this)
        btnSendGift.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        val viewId = v?.id

        when {
            viewId == R.id.btnSendGift -> {
                Logger.d("SendGiftView -> numberOfGift: $numberOfGift")
                mOnSendClick?.invoke(v, numberOfGift)
            }

            viewId == R.id.btnNumberOfGift -> showNumberOfGiftPopup(btnNumberOfGift)

            (viewId == R.id.tvItem1) || (viewId == R.id.tvItem2) || (viewId == R.id.tvItem3) -> {
                mNumberOfCoinPopup?.dismiss()
                if(v is TextView) {
                    btnNumberOfGift.text = v.text
                }
            }
        }
    }

    /**
     * Read from the button label rather than stored, so it reflects the last picked item; it is 0
     * before onCreateView has bound the button.
     */
    val numberOfGift: Int
        get() {
            return if(::btnNumberOfGift.isInitialized) {
                StringUtils.toInt(btnNumberOfGift.text.toString())
            } else 0
        }

    fun onSendClick(sendClick: (View?, Int) -> Unit) {
        mOnSendClick = sendClick
    }

    private fun showNumberOfGiftPopup(target: View) {
        // Builds a fresh popup only when none exists or the last one is closed, so repeated taps
        // while it is open do nothing.
        if(mNumberOfCoinPopup == null || mNumberOfCoinPopup?.isShowing != true) {
            val layoutInflater = LayoutInflater.from(context)
            val inflatedView = layoutInflater.inflate(R.layout.dialog_number_of_gift, this, false)
            var childCount = 1
            if (inflatedView is ViewGroup) {
                childCount = inflatedView.childCount
                for (i in 0 until childCount) {
                    inflatedView.getChildAt(i)?.setOnClickListener(this)
                }
            }
            // Popup height grows with the number of selectable items
            val width = DeviceUtils.dpToPxInt(context, 80f)
            // Example: three items give 32dp × 3 + 16dp = 112dp; a layout root that is not a
            // ViewGroup keeps childCount at 1, giving 48dp.
            val height = DeviceUtils.dpToPxInt(context, 32f) * childCount + DeviceUtils.dpToPxInt(context, 16f)
            mNumberOfCoinPopup = PopupWindow(inflatedView, width, height).apply {
                isOutsideTouchable = true
                // Focusable with outside touch enabled, so the popup can close on a tap elsewhere
                // as well as on an item pick.
                isFocusable = true

                showAsDropDown(target)
            }
        }
    }
}
