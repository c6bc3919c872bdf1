/*
 * Lets a user pick one or more report reasons for another user by tapping toggle rows, then sends
 * them from a single button. Tapping a row adds or removes its id in a shared list and repaints
 * that row's icon background. The send button either reports the list to analytics and the
 * listener, or, when nothing is picked, shows a confirmation dialog asking for a choice. The
 * report dialog closes after the send button in both cases.
 */
package com.pririlin.moco360.base.view

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.pririlin.moco360.R
import com.pririlin.moco360.analytic.UserAnalytic

class ReportDialog : BaseDialog {
    /**
     * Holds the selected reason ids in tap order. Each id appears at most once, because
     * updateByReportType removes it on a second tap.
     */
    private val mReportTypeIds = ArrayList<Int>()
    private var listener: OnSendReportClickListener? = null
    private var mReportedUserId: Long = 0

    constructor(context: Context, mReportedUserId: Long, listener: OnSendReportClickListener? = null) : super(context) {
        this.listener = listener
        this.mReportedUserId = mReportedUserId
    }

    override fun initView() {
        setCancelable(true)

        findViewById<Button>(R.id.btnSendReport)?.let {
            it.setOnClickListener {
                if (mReportTypeIds.isNotEmpty()) {
                    val tmp = ArrayList<String>()
                    // Ids are mapped to analytics labels in selection order; an id outside the
                    // three known constants adds no label.
                    for (item in mReportTypeIds) {
                        when(item) {
                            REPORT_HARASSMENT_ID -> tmp.add("harrashment")
                            REPORT_NUDITY_ID -> tmp.add("nudity")
                            REPORT_WRONG_GENDER_ID -> tmp.add("wrong gender")
                        }
                    }

                    UserAnalytic.trackReport(tmp)
                    // The listener receives this dialog's own list object, the same one later taps
                    // would modify.
                    listener?.onSendReportClick(mReportedUserId, mReportTypeIds)
                } else {
                    ConfirmDialog(context).apply {
                        show()
                        setMessage(R.string.msg_report_requirement)
                        setPositiveButton({
                            this.dismiss()
                        }, R.string.lb_ok)
                    }
                }
                // Runs after either branch, so the report dialog closes even when the requirement
                // notice is shown.
                dismiss()
            }
        }

        findViewById<ConstraintLayout>(R.id.clHarassment)?.setOnClickListener {
            updateByReportType(REPORT_HARASSMENT_ID)
        }

        findViewById<ConstraintLayout>(R.id.clNudity)?.setOnClickListener {
            updateByReportType(REPORT_NUDITY_ID)
        }

        findViewById<ConstraintLayout>(R.id.clWrongGender)?.setOnClickListener {
            updateByReportType(REPORT_WRONG_GENDER_ID)
        }
    }

    @Synchronized
    private fun updateByReportType(reportTypeId: Int) {
        // Toggles the id. Tapping harassment on an empty list finds index -1, adds 0 and marks it
        // checked; tapping again finds index 0, removes it and unchecks it.
        val i = mReportTypeIds.indexOf(reportTypeId)
        val isSelected = i == -1
        if (isSelected) {
            mReportTypeIds.add(reportTypeId)
        } else {
            mReportTypeIds.removeAt(i)
        }

        updateUI(reportTypeId, isSelected)
    }

    /**
     * Only the icon of the tapped row changes; the other rows keep their current background.
     */
    @Synchronized
    private fun updateUI(reportTypeId: Int, isSelected: Boolean) {
        val backgroundDrawableId =
            if (isSelected) REPORT_CHECKED_BACKGROUND else REPORT_UNCHECKED_BACKGROUND
        when (reportTypeId) {
            REPORT_HARASSMENT_ID -> {
                findViewById<ImageView>(R.id.ivHarassment)?.let {
                    it.setBackgroundResource(backgroundDrawableId)
                }
            }
            REPORT_NUDITY_ID -> {
                findViewById<ImageView>(R.id.ivNudity)?.let {
                    it.setBackgroundResource(backgroundDrawableId)
                }
            }
            REPORT_WRONG_GENDER_ID -> {
                findViewById<ImageView>(R.id.ivWrongGender)?.let {
                    it.setBackgroundResource(backgroundDrawableId)
                }
            }
        }
    }

    override fun getLayout(): Int {
        return R.layout.dialog_report
    }

    interface OnSendReportClickListener {
        fun onSendReportClick(reportedUserId: Long, reportTypeIds: ArrayList<Int>)
    }

    companion object {
        private val REPORT_CHECKED_BACKGROUND = R.drawable.shape_report_selected_circle_bg
        private val REPORT_UNCHECKED_BACKGROUND = R.drawable.shape_report_unselected_circle_bg
        /**
         * Ids 0 to 2 are sent to the listener and are also used here to choose analytics labels
         * and icons.
         */
        private const val REPORT_HARASSMENT_ID = 0
        private const val REPORT_NUDITY_ID = 1
        private const val REPORT_WRONG_GENDER_ID = 2
    }
}
