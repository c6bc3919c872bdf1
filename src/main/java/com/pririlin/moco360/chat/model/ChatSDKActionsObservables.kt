/*
 * Groups the LiveData fields that chat actions expose; being MutableLiveData, any holder can also
 * post values to them.
 */
package com.pririlin.moco360.chat.model

import androidx.lifecycle.MutableLiveData

import sdk.chat.core.dao.Message
import sdk.chat.core.dao.Thread

interface ChatSDKActionsObservables {
    val receiveRtcMessage: MutableLiveData<Any>
    val joinOrCreateThreadResult: MutableLiveData<Thread>
    val messageAdded: MutableLiveData<Message>
}
