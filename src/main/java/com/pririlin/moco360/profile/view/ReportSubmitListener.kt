/*
 * Receives the report dialog's submission, shows the activity's progress bar and sends the chosen
 * report type ids, with the user id the dialog reports, to the view model.
 */
package com.pririlin.moco360.profile.view

import com.pririlin.moco360.base.view.ReportDialog

internal class ReportSubmitListener(private val owner: ReportClickListener) : ReportDialog.OnSendReportClickListener {

    override fun onSendReportClick(reportedUserId: Long, reportTypeIds: ArrayList<Int>) {

        this.owner.activity.showProgressBar()
        this.owner.activity.mViewModel.reportUser(reportTypeIds, reportedUserId)
    }
}
