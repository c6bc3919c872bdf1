/*
 * Holds a response status and error; status 0 means hasError, 1 means isSuccess, and other values
 * mean neither.
 */
package com.pririlin.moco360.base.model

import com.google.gson.annotations.SerializedName

open class BaseResponseModel {

    @SerializedName("status")
    var status: Int = 0
        protected set

    @SerializedName("error")
    var error: Error? = null
        private set

    fun hasError() = status == 0

    val isSuccess get() = status == 1
}
