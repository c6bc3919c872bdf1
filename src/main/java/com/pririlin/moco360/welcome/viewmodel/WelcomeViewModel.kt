/*
 * Has no state of its own; its only work is being injected by the application component when it is
 * created.
 */
package com.pririlin.moco360.welcome.viewmodel

import com.pririlin.moco360.base.view.Moco360Application
import com.pririlin.moco360.base.viewmodel.BaseViewModel

class WelcomeViewModel : BaseViewModel() {
    init {
        Moco360Application.applicationComponent.inject(this)
    }
}
