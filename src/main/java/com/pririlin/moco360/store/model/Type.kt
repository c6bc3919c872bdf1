/*
 * Badge kinds for one-time products; Gson maps the JSON value most_popular to MOST_POPULAR.
 */
package com.pririlin.moco360.store.model

import com.google.gson.annotations.SerializedName

enum class Type {
    NONE,
    @SerializedName("most_popular")
    MOST_POPULAR
}
