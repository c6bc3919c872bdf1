package com.pririlin.moco360.base.model

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A base model common all Model class
 */
open class BaseModel : Serializable {

    @SerializedName("id")
    protected var _id: Long = 0

    /**
     * A shortcut of [getModelId]
     */
    val id get() = getModelId()

    @SerializedName("created_at")
    var createdAt: String? = null

    @SerializedName("updated_at")
    var updatedAt: String? = null

    /**
     * Allow every child class of [BaseModel] overwrite this function to get custom Id
     */
    protected open fun getModelId(): Long {
        return _id
    }

    protected open fun setModelId(id: Long) {
        this._id = id
    }

    /**
     * Clone this object
     */
    fun <T : BaseModel> clone(genericType: Class<T>): T? {
        // Deep copy through a Gson round trip; transient fields are not carried over, and failure
        // gives null.
        return try {
            val gson = Gson()
            gson.fromJson(gson.toJson(this), genericType)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
