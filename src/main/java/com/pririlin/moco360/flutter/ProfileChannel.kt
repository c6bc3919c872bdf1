/*
 * Declares callbacks that a host implements for profile screens, taking the Activity and view
 * model in onCreate and forwarding activity results.
 */
package com.pririlin.moco360.flutter

import android.app.Activity
import android.content.Intent
import com.pririlin.moco360.base.viewmodel.BaseViewModel

interface ProfileChannel{
    fun onCreate(activity: Activity, viewModel: BaseViewModel)

    fun profileUpdated()

    fun refreshRelationship()

    fun refreshProfile()

    fun onProfileActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    fun replaceRouteFlutter(userId: Long?)

}
