/*
 * A retryWhen handler that gives each error stream its own attempt counter, starting at zero, and
 * maps every error through RetryAttemptFunction.
 */
package com.pririlin.moco360.store.viewmodel

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

import kotlin.jvm.internal.Ref

internal class RetryWhenAttemptsFunction(val viewModel: InAppProductViewModel) : Function<Observable<Throwable>, ObservableSource<*>> {
    override fun apply(attempt: Observable<Throwable>): Observable<*> {
        // The counter is created per apply call, so it is shared by all retries of that one error
        // stream.
        val attemptCount = Ref.IntRef()
        attemptCount.element = 0
        return attempt.flatMap(RetryAttemptFunction(this, attemptCount))
    }
}
