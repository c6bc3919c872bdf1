package com.pririlin.moco360.main.message.viewmodel

import com.pririlin.moco360.base.viewmodel.BaseViewModel

/**
 * Adds no state or behaviour beyond what BaseViewModel provides.
 */
class ConversationDetailViewModel : BaseViewModel()
