package com.pririlin.moco360.main.message.viewmodel

import com.pririlin.moco360.base.view.Moco360Application
import com.pririlin.moco360.base.viewmodel.BaseViewModel

/**
 * Adds no state or behaviour beyond what BaseViewModel provides.
 */
class ConversationDetailViewModel : BaseViewModel() {
    init {
        // Injection runs at construction, before the screen reads appSharedPref.
        Moco360Application.applicationComponent.inject(this)
    }
}
