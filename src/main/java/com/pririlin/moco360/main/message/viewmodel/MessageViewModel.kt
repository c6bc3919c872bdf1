/*
 * Fetches the conversation list through the injected chat service and hands it, with
 * getConversationsObserver, to the base class call helper. Injection runs in init, so mChatService
 * is set before getConversations can be called.
 */
package com.pririlin.moco360.main.message.viewmodel

import com.pririlin.moco360.base.model.ActionLiveData
import com.pririlin.moco360.base.view.Moco360Application
import com.pririlin.moco360.base.viewmodel.BaseViewModel
import com.pririlin.moco360.main.message.model.ConversationResponseModel
import com.pririlin.moco360.service.ChatServices

import javax.inject.Inject

class MessageViewModel : BaseViewModel() {

    @Inject
    lateinit var mChatService: ChatServices

    /**
     * Created lazily on first access, whether here or by a screen that observes it.
     */
    val getConversationsObserver: ActionLiveData<ConversationResponseModel> by lazy { ActionLiveData<ConversationResponseModel>() }

    init {
        Moco360Application.applicationComponent.inject(this)
    }

    fun getConversations() {
        call(mChatService.getConversations(), getConversationsObserver)
    }
}
