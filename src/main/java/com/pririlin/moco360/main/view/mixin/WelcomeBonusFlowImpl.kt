/*
 * Runs the welcome-bonus flow as a chain of dialogs chosen by the user's verified gender status.
 * startWelcomeFlow marks the flow in progress and hands off to startFlowInternal, which picks a
 * branch. Each dialog's click or dismiss handler continues the chain. Completion goes through
 * onFinishInternal. The two boolean fields are the only state shared across these callbacks.
 */
package com.pririlin.moco360.main.view.mixin

import android.content.Context
import android.view.View
import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.Logger
import com.pririlin.moco360.base.model.UserModel
import com.pririlin.moco360.main.view.WBCollectCoinDialog
import com.pririlin.moco360.main.view.WBPendingVerificationGenderDialog
import com.pririlin.moco360.main.view.WBVerifiedLadyDialog

class WelcomeBonusFlowImpl : WelcomeBonusFlow {

    /**
     * Set by startWelcomeFlow and cleared only in onFinishInternal.
     */
    private var mIsInProgress = false
    private var mIsCollectCoinDialogShowing = false

    override val isCollectCoinDialogShowing: Boolean
        get() = mIsCollectCoinDialogShowing
    override val isWelcomeBonusFlowInProgress: Boolean
        get() = mIsInProgress

    override fun startWelcomeFlow(context: Context, userModel: UserModel, bonusCoins: Int,
                                  onFinish: (wantToJoin: Boolean) -> Unit,
                                  onNotFemale: () -> Unit,
                                  onCollectClick: (bonusCoins: Int, dlg: WBCollectCoinDialog, vw: View) -> Unit) {
        Logger.d("WelcomeBonusFlowImpl -> start bonus coin: $bonusCoins")
        Logger.d("WelcomeBonusFlowImpl -> gender verification status: ${userModel.genderVerificationStatus}")
        Logger.d("WelcomeBonusFlowImpl -> [0: Both, 1: Male, 2: Female] gender : ${userModel.gender}")
        // Set before branching so the flag is already true if a branch finishes synchronously; for
        // example, bonusCoins 0 sets it here and onFinishInternal clears it before
        // startWelcomeFlow returns.
        mIsInProgress = true
        startFlowInternal(context, userModel, bonusCoins, onFinish, onNotFemale, onCollectClick)
    }



    /**
     * Clears the flag before calling onFinish, so the callback already sees the flow as finished.
     */
    private fun onFinishInternal(onFinish: (wantToJoin: Boolean) -> Unit, wantToJoin: Boolean) {
        mIsInProgress = false
        onFinish(wantToJoin)
    }

    private fun startFlowInternal(context: Context, userModel: UserModel, bonusCoins: Int,
                                  onFinish: (wantToJoin: Boolean) -> Unit,
                                  onNotFemale: () -> Unit,
                                  onCollectClick: (bonusCoins: Int, dlg: WBCollectCoinDialog, vw: View) -> Unit) {
        // Branches are tested in order, so a non-positive bonus ends the flow with false before
        // any gender check: a verified male with bonusCoins 0 sees no dialog. A user in none of
        // the verified states also finishes with false.
        when {
            bonusCoins <= 0 -> onFinishInternal(onFinish, false)
            userModel.isVerifiedMale -> {
                Logger.d("WelcomeBonusFlowImpl -> startFlowForMale")
                startFlowForMale(context, userModel, bonusCoins, onFinish, onCollectClick)
            }
            userModel.isVerifiedFemale -> {
                Logger.d("WelcomeBonusFlowImpl -> startFlowForFemale")
                startFlowForFemale(context, userModel, bonusCoins, onFinish, onCollectClick)
            }
            userModel.isVerifiedPending -> {
                Logger.d("WelcomeBonusFlowImpl -> startFlowForPending")
                startFlowForPending(context, userModel, bonusCoins, onFinish, onNotFemale, onCollectClick)
            }
            else -> onFinishInternal(onFinish, false)
        }
    }

    private fun showWBCollectCoinDialog(context: Context, userName: String, bonusCoins: Int,
                                        onFinish: (wantToJoin: Boolean) -> Unit,
                                        onCollectClick: (bonusCoins: Int, dlg: WBCollectCoinDialog, vw: View) -> Unit) {
        val title = context.getString(R.string.lb_wb_welcome_username, userName)
        val message = context.getString(R.string.lb_wb_thank_you_for_joining_use)
        // onCollectClick goes to the dialog as given, so the caller decides what a collect click
        // does.
        val collectCoinDlg = WBCollectCoinDialog(context, title, message, bonusCoins, onCollectClick)
        collectCoinDlg.show()

        // Raised after show() and lowered only by the dismiss listener below.
        mIsCollectCoinDialogShowing = true
        collectCoinDlg.setOnDismissListener {
            // dismissing the dialog ends the flow without joining
            mIsCollectCoinDialogShowing = false
            onFinishInternal(onFinish, false)
        }
    }

    /**
     * Males go straight to the collect-coin dialog; the pending branch also falls back to this
     * path after its not-female choice.
     */
    private fun startFlowForMale(context: Context, userModel: UserModel, bonusCoins: Int,
                                 onFinish: (wantToJoin: Boolean) -> Unit,
                                 onCollectClick: (bonusCoins: Int, dlg: WBCollectCoinDialog, vw: View) -> Unit) {
        showWBCollectCoinDialog(context, userModel.getDisplayName(true), bonusCoins, onFinish, onCollectClick)
    }

    private fun startFlowForFemale(context: Context, userModel: UserModel, bonusCoins: Int,
                                   onFinish: (wantToJoin: Boolean) -> Unit,
                                   onCollectClick: (bonusCoins: Int, dlg: WBCollectCoinDialog, vw: View) -> Unit) {
        // The callback dismisses the lady dialog before opening the collect-coin dialog.
        WBVerifiedLadyDialog(context) {
            it.dismiss()
            showWBCollectCoinDialog(context, userModel.getDisplayName(true), bonusCoins, onFinish, onCollectClick)
        }.show()
    }

    private fun startFlowForPending(context: Context, userModel: UserModel, bonusCoins: Int,
                                    onFinish: (wantToJoin: Boolean) -> Unit,
                                    onNotFemale: () -> Unit,
                                    onCollectClick: (bonusCoins: Int, dlg: WBCollectCoinDialog, vw: View) -> Unit) {
        // Joining dismisses the dialog and finishes with true without any coin dialog; the
        // not-female choice calls onNotFemale and then continues on the male path.
        WBPendingVerificationGenderDialog(context,
                mOnJoin = {
                    it.dismiss()
                    onFinishInternal(onFinish, true)
                },
                mOnNotFemale = {
                    it.dismiss()
                    onNotFemale()
                    startFlowForMale(context, userModel, bonusCoins, onFinish, onCollectClick)
                }
        ).show()
    }
}
