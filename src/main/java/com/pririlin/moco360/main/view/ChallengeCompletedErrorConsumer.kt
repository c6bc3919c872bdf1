/*
 * Logs any error from the challenge-completed stream at debug level, without rethrowing or
 * recovering.
 */
package com.pririlin.moco360.main.view

import com.pririlin.moco360.base.model.Logger

import io.reactivex.functions.Consumer

internal object ChallengeCompletedErrorConsumer : Consumer<Throwable> {
    override fun accept(throwable: Throwable?) {
        Logger.d("MainActivity -> challenge completed -> error: $throwable")
    }

}
