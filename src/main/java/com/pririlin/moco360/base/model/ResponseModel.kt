/*
 * Generic response wrapper that adds a Gson-mapped data payload to BaseResponseModel, whose status
 * the secondary constructor sets.
 */
package com.pririlin.moco360.base.model

import com.google.gson.annotations.SerializedName

open class ResponseModel<T>() : BaseResponseModel() {
    @SerializedName("data")
    var data: T? = null
        /**
         * The private setter leaves only the constructor and Gson's reflective field writes able
         * to set the payload.
         */
        private set

    constructor(data: T?, status: Int) : this() {
        this.data = data
        this.status = status
    }
}
