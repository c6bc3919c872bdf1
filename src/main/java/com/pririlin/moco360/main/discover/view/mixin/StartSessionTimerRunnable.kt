/*
 * A Runnable that, when run, hands the milestone supplier and the buy-gift, time-ended and done
 * callbacks to sessionTimerView.setMilestones, so that call can be deferred.
 */
package com.pririlin.moco360.main.discover.view.mixin

import com.pririlin.moco360.main.discover.model.GiftMilestoneModel
import com.pririlin.moco360.main.discover.view.SessionTimerView

internal class StartSessionTimerRunnable(
    private val sessionTimerView: SessionTimerView,
    private val impl: SessionTimerImpl,
    private val milestonesList: () -> ArrayList<GiftMilestoneModel>,
    private val onBuyGift: (Any?, Any?, Any?) -> Unit,
    private val onTimeEnded: () -> Unit,
    private val onDone: () -> Unit
) : Runnable {
    override fun run() {
        // milestonesList is passed as the supplier function itself and is not invoked here.
        sessionTimerView.setMilestones(
            milestonesList,
            onBuyGift,
            onTimeEnded,
            onDone
        )
    }
}
