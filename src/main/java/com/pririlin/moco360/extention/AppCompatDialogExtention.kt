/*
 * Adds helpers to AppCompatDialog: one clears the window background so the dialog's own layout
 * sets its visible shape, and the others report whether a dialog is a given app dialog type that
 * is currently showing.
 */
package com.pririlin.moco360.extention

import android.graphics.Color
import android.graphics.drawable.ColorDrawable

import androidx.appcompat.app.AppCompatDialog

import com.pririlin.moco360.main.view.DailyLoginBonusDialog
import com.pririlin.moco360.store.view.OutOfCoinDialog
import com.pririlin.moco360.store.view.PremiumDialog
import com.pririlin.moco360.store.view.SpecialOfferDialog

fun AppCompatDialog.makeTransparentWindow() {
    // Any exception here is swallowed, and the default window background stays.
    try {
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    } catch (e: Exception) {
    }
}

@Synchronized
fun AppCompatDialog.isPremiumDialogShowing(): Boolean {
    return this is PremiumDialog && isShowing
}

@Synchronized
fun AppCompatDialog.isSpecialOfferDialogShowing(): Boolean {
    return this is SpecialOfferDialog && isShowing
}

@Synchronized
fun AppCompatDialog.isOutOfCoinDialogShowing(): Boolean {
    return this is OutOfCoinDialog && isShowing
}

@Synchronized
fun AppCompatDialog.isDailyLoginBonusDialog(): Boolean {
    return this is DailyLoginBonusDialog && isShowing
}
