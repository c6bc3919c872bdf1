package com.pririlin.moco360.main.view

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import com.pririlin.moco360.R
import com.pririlin.moco360.base.view.CountDownTimeTextView
import com.pririlin.moco360.extention.makeTransparentWindow
import com.pririlin.moco360.main.discover.model.DailyTaskModel

/**
 * Daily login reward: the free calls of the day, to spend matching with girls or with everyone,
 * until the task expires. Each choice closes the dialog before its callback runs; an expired task
 * closes it and calls onTaskInvalid.
 */
class DailyLoginBonusDialog(
    activity: Activity,
    private val mDailyTask: DailyTaskModel,
    private val mOnFemaleChosen: (DailyTaskModel) -> Unit,
    private val mOnBothChosen: (DailyTaskModel) -> Unit,
    private val mOnTaskInvalid: () -> Unit
) : AppCompatDialog(activity), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_daily_login_bonus)
        makeTransparentWindow()
        setCancelable(true)

        findViewById<TextView>(R.id.tvDailyLoginBonus)?.text =
            context.getString(R.string.lb_daily_login_bonus_message, mDailyTask.dailyLoginRewardAmount)
        findViewById<TextView>(R.id.tvYouHaveNumberFreeFemaleCall)?.text =
            context.getString(R.string.lb_you_have_number_free_female_call, mDailyTask.available)
        findViewById<View>(R.id.ivCancel)?.setOnClickListener(this)
        findViewById<View>(R.id.btnMatchWithGirls)?.setOnClickListener(this)
        findViewById<View>(R.id.btnMatchWithEveryone)?.setOnClickListener(this)
        findViewById<CountDownTimeTextView>(R.id.cdvCountDown)?.let { countDown ->
            // Posted so that a task already expired closes the dialog once it is showing.
            countDown.post {
                countDown.endTime({ mDailyTask.expireTime }) {
                    if (isShowing) {
                        dismiss()
                        mOnTaskInvalid()
                    }
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnMatchWithGirls -> {
                dismiss()
                mOnFemaleChosen(mDailyTask)
            }
            R.id.btnMatchWithEveryone -> {
                dismiss()
                mOnBothChosen(mDailyTask)
            }
            R.id.ivCancel -> dismiss()
        }
    }
}
