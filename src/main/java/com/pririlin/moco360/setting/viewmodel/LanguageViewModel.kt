/*
 * Adds nothing to its base except injecting itself from the application component on construction.
 */
package com.pririlin.moco360.setting.viewmodel

import com.pririlin.moco360.base.view.Moco360Application
import com.pririlin.moco360.base.viewmodel.BaseViewModel

class LanguageViewModel : BaseViewModel() {

    init {
        Moco360Application.applicationComponent.inject(this)

    }
}
