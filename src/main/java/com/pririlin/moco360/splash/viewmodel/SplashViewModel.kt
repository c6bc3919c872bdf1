/*
 * A splash-screen view model that reuses ProfileViewModel and has its dependencies injected when
 * it is created.
 */
package com.pririlin.moco360.splash.viewmodel

import com.pririlin.moco360.base.view.Moco360Application
import com.pririlin.moco360.profile.viewmodel.ProfileViewModel

class SplashViewModel :ProfileViewModel(){

    init {
        Moco360Application.applicationComponent.inject(this)
    }
}
