/*
 * A cancelable dialog that shows a daily task's rewards (daily login reward, free female-call
 * match progress, attempt limit, countdown) next to an offer to buy more calls, all filled from
 * the task and product passed in. onCreate prepares the window and then calls initView, which
 * fills the views and points their clicks at the single onClick handler. Every action except
 * cancel dismisses the dialog first and then passes the task or product to the matching callback.
 * When the task's expire time is reached, the countdown closes the dialog and calls mOnEnded. Each
 * call to show also logs a popup-view analytics event.
 */
package com.pririlin.moco360.main.view

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.constraintlayout.widget.Group
import com.pririlin.moco360.R
import com.pririlin.moco360.analytic.IAPAnalytic
import com.pririlin.moco360.base.model.ImageUtils
import com.pririlin.moco360.base.view.CountDownTimeTextView
import com.pririlin.moco360.extention.makeTransparentWindow
import com.pririlin.moco360.main.discover.model.DailyTaskModel
import com.pririlin.moco360.store.model.OneTimeProductModel

/**
 * mCostPerCall is the divisor that turns the product amount into the number of calls shown on the
 * buy button.
 */
class DailyTaskDetailDialog(
    context: Context,
    private val mDailyTask: DailyTaskModel,
    private val mProduct: OneTimeProductModel,
    private val mCostPerCall: Int,
    private val mOnBuy: (OneTimeProductModel) -> Unit,
    private val mOnGetFreeFemaleCall: (DailyTaskModel) -> Unit,
    private val mOnUseFemaleCall: (DailyTaskModel) -> Unit,
    private val mOnEnded: () -> Unit
) :
    AppCompatDialog(context), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The no-title feature has to be requested before setContentView, because Android rejects
        // window feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_daily_task_detail)
        makeTransparentWindow()
        setCancelable(true)

        initView()
    }

    override fun show() {
        super.show()
        // The event is logged after super.show, so every call to show logs it once.
        IAPAnalytic.trackDailyFreeFemalePopupView()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvBuyMoreCalls -> {
                // Dismissing before the callback means the callback runs with this dialog already
                // closed.
                dismiss()
                mOnBuy(mProduct)
            }
            R.id.tvFreeFemaleCallsGo -> {
                dismiss()
                mOnGetFreeFemaleCall(mDailyTask)
            }
            R.id.ivCancel -> {
                dismiss()
            }
            // This listener is only attached when the task has free calls available, so this
            // branch can only run in that case.
            R.id.tvYouHaveNumberFreeFemaleCall -> {
                dismiss()
                mOnUseFemaleCall(mDailyTask)
            }
        }
    }

    private fun initView() {
        findViewById<ImageView>(R.id.ivCancel)?.setOnClickListener(this)
        findViewById<TextView>(R.id.tvBuyMoreCalls)?.setOnClickListener(this)
        findViewById<TextView>(R.id.tvFreeFemaleCallsGo)?.setOnClickListener(this)
        ImageUtils.loadImage(findViewById(R.id.ivBackground), R.drawable.ic_event_info_popup_bg)

        findViewById<TextView>(R.id.tvYouHaveNumberFreeFemaleCall)?.apply {
            // Only clickable (and underlined) when there are free calls to use
            if (mDailyTask.available > 0) {
                paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
                setOnClickListener(this@DailyTaskDetailDialog)
            }
            text = context.getString(
                R.string.lb_you_have_number_free_female_call,
                mDailyTask.available
            )
        }

        findViewById<TextView>(R.id.tvFreeFemaleCallsGo)?.apply {
            visibility = if (mDailyTask.isDone) View.GONE else View.VISIBLE
        }

        findViewById<TextView>(R.id.tvFreeFemaleCallsCompleted)?.apply {
            visibility = if (mDailyTask.isDone) View.VISIBLE else View.GONE
        }

        findViewById<TextView>(R.id.tvProgressOfDailyLogin)?.apply {
            // The same value fills both placeholders, so daily login progress always reads as
            // complete, for example 2 and 2.
            text = context.getString(
                R.string.lb_progress,
                mDailyTask.dailyLoginRewardAmount,
                mDailyTask.dailyLoginRewardAmount
            )
        }

        findViewById<TextView>(R.id.tvProgressOfFreeFemaleCalls)?.apply {
            text = context.getString(
                R.string.lb_progress,
                mDailyTask.freeCallsMatchProgressCurrent,
                mDailyTask.freeCallsMatchProgressTotal
            )
        }

        findViewById<TextView>(R.id.tvFreeCallsEarnFromDailyLogin)?.apply {
            text = context.getString(
                R.string.lb_x_number,
                mDailyTask.dailyLoginRewardAmount
            )
        }

        findViewById<TextView>(R.id.tvFreeCallsEarnFromFreeFemaleCalls)?.apply {
            text = context.getString(R.string.lb_x_number, mDailyTask.freeCallsRewardAmount)
        }

        findViewById<TextView>(R.id.tvFreeFemaleCallsDescription)?.apply {
            text = context.getString(
                R.string.lb_make_random_matches,
                mDailyTask.freeCallsMatchProgressTotal
            )
        }

        findViewById<TextView>(R.id.tvMaxAttempt)?.apply {
            text = context.getString(
                R.string.lb_max_attempt,
                mDailyTask.freeCallsAttemptProgressCurrent,
                mDailyTask.freeCallsAttemptProgressTotal
            )
            // The highlight uses exact equality: 5 of 5 turns yellow, while 4 of 5 keeps the
            // layout's colour.
            if (mDailyTask.freeCallsAttemptProgressCurrent == mDailyTask.freeCallsAttemptProgressTotal) {
                setTextColor(Color.parseColor("#ffe600"))
            }
        }

        findViewById<Group>(R.id.gDailyLogin)?.apply {
            // The daily login group is hidden whenever its reward is zero or less.
            visibility = if (mDailyTask.dailyLoginRewardAmount > 0) View.VISIBLE else View.GONE
        }

        findViewById<TextView>(R.id.tvBuyMoreCalls)?.apply {
            // For example, a product amount of 100 with a cost per call of 20 shows 5 calls beside
            // the product's display price.
            text = context.getString(
                R.string.lb_buy_more_calls,
                mProduct.amount / mCostPerCall,
                mProduct.displayPrice()
            )
        }

        findViewById<CountDownTimeTextView>(R.id.cdvCountDown)?.apply {
            // The expire time is passed as a lambda rather than a fixed value, and onEnded closes
            // the dialog before notifying the caller.
            endTime(endTime = { mDailyTask.expireTime }, onEnded = {
                dismiss()
                mOnEnded()
            })
        }
    }
}
