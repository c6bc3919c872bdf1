/*
 * Logs any error from the out-of-coin product stream at debug level and takes no other action.
 */
package com.pririlin.moco360.main.view

import com.pririlin.moco360.base.model.Logger

import io.reactivex.functions.Consumer

internal object OutOfCoinErrorConsumer : Consumer<Throwable> {
    override fun accept(throwable: Throwable?) {
        Logger.d("MainActivity -> initOutOfCoinSubscriber -> error: $throwable")
    }

}
