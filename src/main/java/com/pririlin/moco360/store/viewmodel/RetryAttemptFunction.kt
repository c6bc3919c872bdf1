/*
 * Decides, for each error reaching a retryWhen handler, whether to retry: it increments the shared
 * counter and returns a 3-second timer to retry, or re-emits the error to stop.
 */
package com.pririlin.moco360.store.viewmodel

import com.pririlin.moco360.base.model.Logger

import io.reactivex.Observable
import io.reactivex.functions.Function

import java.util.concurrent.TimeUnit

import kotlin.jvm.internal.Ref

internal class RetryAttemptFunction(
    private val owner: RetryWhenAttemptsFunction,
    private val attemptCount: Ref.IntRef
) : Function<Throwable, Observable<*>> {
    override fun apply(it: Throwable): Observable<*> {
        Logger.d("InAppProductViewModel -> getOneTimeAndSubsProduct -> retryWhen")
        attemptCount.element++
        return if (attemptCount.element < 5 && !owner.viewModel.isDisposed()) {
            Observable.timer(3, TimeUnit.SECONDS)
        } else {
            Observable.error<Long>(it)
        }
    }
}
