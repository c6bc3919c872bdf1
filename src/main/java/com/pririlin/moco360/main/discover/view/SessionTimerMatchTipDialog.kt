/*
 * Shows a dialog that pages through three match tips in a ViewPagerIndicator. The Next button
 * moves ahead one page. On the last page it passes the "do not show again" checkbox state to the
 * callback and dismisses the dialog. Page changes switch the button label between Next and OK.
 * reset rewinds to the first page and unchecks the box so the same dialog can be shown again.
 */
package com.pririlin.moco360.main.discover.view

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.pririlin.moco360.R
import com.pririlin.moco360.base.view.BaseDialog
import com.pririlin.moco360.base.view.ViewPagerIndicator

class SessionTimerMatchTipDialog(context: Context,
                                 private val mOKClick: ((Boolean) -> Unit))
    : BaseDialog(context) {
    /**
     * One entry per tip page; both the page count and the last-page check come from this list's
     * size.
     */
    private val mMatchTipInfoList = arrayListOf(
            MatchTipItemInfo(R.drawable.ic_match_tip_1, context.getString(R.string.match_tip_text_1)),
            MatchTipItemInfo(R.drawable.ic_match_tip_2, context.getString(R.string.match_tip_text_2)),
            MatchTipItemInfo(R.drawable.ic_match_tip_3, context.getString(R.string.match_tip_text_3)))

    override fun initView() {
        // Back presses and outside taps do not close it; within this class only the button on the
        // last page dismisses it.
        setCancelable(false)

        findViewById<ViewPagerIndicator>(R.id.vpMatchTip)?.let {
            it.bindingView(
                    count = {
                        mMatchTipInfoList.size
                    },
                    builder = { i ->
                        val item = mMatchTipInfoList[i]

                        createItemView(it.context, item)
                    }
            )

            // The label is OK on the last page (index 2 for three tips) and Next on every other
            // page.
            it.pageSelected { position ->
                val lbBtn = if (position == mMatchTipInfoList.lastIndex)
                    R.string.lb_ok
                else
                    R.string.lb_next

                findViewById<Button>(R.id.btnNext)?.let { btn ->
                        btn.text = it.context.resources.getString(lbBtn)
                }
            }
        }

        findViewById<Button>(R.id.btnNext)?.let {
            it.setOnClickListener {
                // Elvis binds tighter than ==, so a missing indicator counts as page 0. A missing
                // checkbox is reported as unchecked.
                if (findViewById<ViewPagerIndicator>(R.id.vpMatchTip)?.getCurrentIndex() ?: 0 == mMatchTipInfoList.lastIndex) {
                    val isDoNotShowAgain = findViewById<CheckBox>(R.id.cbDoNotShowAgain)?.isChecked ?: false

                    mOKClick(isDoNotShowAgain)

                    dismiss()
                } else {
                    findViewById<ViewPagerIndicator>(R.id.vpMatchTip)?.goToNextPage()
                }
            }
        }
    }

    fun goToPage(index: Int) {
        findViewById<ViewPagerIndicator>(R.id.vpMatchTip)?.goToPage(index)
    }

    fun reset() {
        goToPage(0)

        findViewById<CheckBox>(R.id.cbDoNotShowAgain)?.isChecked = false
    }

    /**
     * Builds a full-size page: the tip's icon is drawn above its text, the content sits at the
     * bottom center, and default_spacing pads the bottom.
     */
    private fun createItemView(context: Context, itemInfo: MatchTipItemInfo): TextView {
        return TextView(context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12F)
            setTextColor(Color.BLACK)
            typeface = ResourcesCompat.getFont(context, R.font.ff_mark_pro_bold)
            text = itemInfo.title
            setCompoundDrawablesRelativeWithIntrinsicBounds(0, itemInfo.icon, 0, 0)
            gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            setPadding(0, 0, 0, context.resources.getDimensionPixelSize(R.dimen.default_spacing))
        }
    }

    override fun getLayout(): Int {
        return R.layout.dialog_session_timer_match_tip
    }

    private class MatchTipItemInfo(val icon: Int, val title: String)
}
