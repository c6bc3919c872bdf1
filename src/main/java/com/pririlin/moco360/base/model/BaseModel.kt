package com.pririlin.moco360.base.model

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A base model common all Model class
 */
open class BaseModel : Serializable {

    /**
     * Transient, so Gson skips it; setModelId keeps it equal to _id.
     */
    @Transient
    private var id: Long = 0

    @SerializedName("id")
    protected var _id: Long = 0

    /**
     * A shortcut of [getModelId]
     */
    fun getId() = getModelId()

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
        this.id = _id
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
