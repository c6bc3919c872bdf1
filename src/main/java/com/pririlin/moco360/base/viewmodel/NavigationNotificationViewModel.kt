/*
 * Adds nothing to BaseViewModel beyond injecting itself from the application component on
 * creation.
 */
package com.pririlin.moco360.base.viewmodel

import com.pririlin.moco360.base.view.Moco360Application

class NavigationNotificationViewModel : BaseViewModel() {
    init {
        Moco360Application.applicationComponent.inject(this)
    }
}
