/*
 * Carries a call's outcome as a model, a throwable or both, plus an optional expected-data value,
 * with getters that derive error codes from the throwable.
 */
package com.pririlin.moco360.base.model

import retrofit2.HttpException

class WrapperResponseModel <T>(val model: T? = null,
                               var throwable: Throwable? = null,
                               var expectedData: Any? = null) {
        fun hasModel(): Boolean {
                return model != null
        }

        fun hasError(): Boolean {
                return throwable != null
        }


        /**
         * 0 stands for any throwable that is not a retrofit HttpException, including none at all.
         */
        val httpErrorCode : Int
                get() = (throwable as? HttpException)?.code() ?: 0

        val errorCode : Int?
                get() = error?.code

        val error: Error?
                get() = (throwable as? Error)
}
