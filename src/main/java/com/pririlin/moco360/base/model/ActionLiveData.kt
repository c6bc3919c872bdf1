/*
 * Delivers each BaseResponseModel result or Throwable, wrapped in a WrapperResponseModel, as a
 * one-shot event. Every registered observer is wrapped so the stored value becomes null once a
 * non-null value has been handed on. Forever observers are kept in a map so that removeObserver
 * can find the wrapper the base LiveData actually holds.
 */
package com.pririlin.moco360.base.model

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

class ActionLiveData<T: BaseResponseModel> : MutableLiveData<WrapperResponseModel<T>>() {

    // Each value is delivered once and then cleared so it is not replayed to later observers
    override fun observe(owner: LifecycleOwner, observer: Observer<in WrapperResponseModel<T>>) {
        super.observe(owner, Observer { data ->
            data?.let { observer.onChanged(it); value = null }
        })
    }

    private val foreverWrappers = mutableMapOf<Observer<in WrapperResponseModel<T>>, Observer<in WrapperResponseModel<T>>>()

    override fun observeForever(observer: Observer<in WrapperResponseModel<T>>) {
        // getOrPut makes registering the same forever observer twice reuse its single wrapper.
        super.observeForever(foreverWrappers.getOrPut(observer) {
            Observer { data ->
                data?.let { observer.onChanged(it); value = null  }
            }
        })
    }

    override fun removeObserver(observer: Observer<in WrapperResponseModel<T>>) {
        val wrapper: Observer<in WrapperResponseModel<T>> = foreverWrappers.remove(observer) ?: observer
        super.removeObserver(wrapper)
    }

    fun sendAction(data: T, expectedData: Any? = null) {
        // A failed response is sent as a Throwable instead. The model's own error is used if it
        // has one, otherwise a generic Exception.
        if(data.isSuccess) postValue(WrapperResponseModel(data, null, expectedData))
        else if(data.error != null) sendAction(data.error!!, expectedData)
        else sendAction(Exception("[BaseViewModel].call() -> Unmanaged exception"), expectedData)
    }

    fun sendAction(data: Throwable, expectedData: Any? = null) {
        postValue(WrapperResponseModel(null, data, expectedData))
    }
}
