/*
 * Contract for hooking popup button clicks to an activity and view model.
 */
package com.pririlin.moco360.base.view.mixin

import android.app.Activity

import com.pririlin.moco360.base.viewmodel.BaseViewModel

interface CleverTapInAppPopup {
    fun registerListener(activity: Activity, vm : BaseViewModel)
}
