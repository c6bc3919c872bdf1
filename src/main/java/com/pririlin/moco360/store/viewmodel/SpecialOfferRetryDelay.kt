/*
 * A retryWhen handler that resubscribes 3 seconds after each of the first 3 errors. Once take(3)
 * completes the handler stream, the retried chain ends with completion instead of the error.
 */
package com.pririlin.moco360.store.viewmodel

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

import java.util.concurrent.TimeUnit

internal object SpecialOfferRetryDelay : Function<Observable<Throwable>, ObservableSource<*>> {
    override fun apply(t: Observable<Throwable>): Observable<Throwable> {
        return t.take(3).delay(3, TimeUnit.SECONDS)
    }
}
