/*
 * LiveData for one-shot actions: each wrapper passes a non-null value to its observer, then resets
 * the value to null. Because of that reset, a later subscriber, or one that subscribes again, does
 * not receive the same action a second time. Null values are never passed on. sendAction uses
 * setValue, so it must be called on the main thread.
 */
package com.pririlin.moco360.base.model

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

class SimpleLiveData<T> : MutableLiveData<T>() {

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        super.observe(owner, Observer { t ->
            t?.let {
                observer.onChanged(it)
                // Clearing after delivery makes LiveData dispatch null, which every wrapper skips,
                // so the next observer does not replay the action.
                value = null
            }
        })
    }

    /**
     * Maps each caller's observer to the wrapper registered with the superclass, so removeObserver
     * can find and unregister that wrapper.
     */
    private val foreverWrappers = mutableMapOf<Observer<in T>, Observer<in T>>()

    override fun observeForever(observer: Observer<in T>) {
        // getOrPut reuses an existing wrapper, so registering the same observer twice does not
        // create a second wrapper.
        super.observeForever(foreverWrappers.getOrPut(observer) {
            Observer { t ->
                t?.let {
                    observer.onChanged(t)
                    value = null
                }
            }
        })
    }

    override fun removeObserver(observer: Observer<in T>) {
        // Falls back to the given observer when there is no stored wrapper for it.
        val wrapper: Observer<in T> = foreverWrappers.remove(observer) ?: observer
        super.removeObserver(wrapper)
    }

    fun sendAction(data: T) {
        value = data
    }
}
