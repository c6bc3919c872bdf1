/*
 * Declares a welcome-bonus dialog sequence that reports its outcome through callbacks and exposes
 * whether the flow, or its coin-collection dialog, is currently active.
 */
package com.pririlin.moco360.main.view.mixin

import android.content.Context
import android.view.View
import com.pririlin.moco360.base.model.UserModel
import com.pririlin.moco360.main.view.WBCollectCoinDialog

interface WelcomeBonusFlow {

    fun startWelcomeFlow(context: Context,
                         userModel: UserModel,
                         bonusCoins: Int,
                         onFinish: (wantToJoin: Boolean) -> Unit,
                         onNotFemale: () -> Unit,
                         onCollectClick: (bonusCoins: Int, dlg: WBCollectCoinDialog, vw: View) -> Unit)

    val isCollectCoinDialogShowing: Boolean

    val isWelcomeBonusFlowInProgress: Boolean
}
