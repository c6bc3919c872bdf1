/*
 * Groups GiftModel items under a named category for the gift gallery, which reads it through the
 * OnGiftCategoryListener interface. The id comes from BaseModel and is exposed as a string, the
 * count comes from the gifts list, and items are fetched by position.
 */
package com.pririlin.moco360.main.discover.model

import com.google.gson.annotations.SerializedName
import com.pririlin.moco360.base.model.BaseModel
import com.pririlin.moco360.main.discover.view.GiftGalleryView
import java.util.ArrayList

class GiftCategoryModel : BaseModel(), GiftGalleryView.OnGiftCategoryListener {
    @SerializedName("name")
    lateinit var name: String

    @SerializedName("gifts")
    var gifts: ArrayList<GiftModel> = arrayListOf()
    fun isEntranceEffect() = name == "Other"

    override val giftCategoryId get() = id.toString()

    /**
     * Returns an empty string when Gson left name unset, so the gallery never reads an
     * uninitialized lateinit.
     */
    override val giftCategoryName get() = if (this::name.isInitialized) name else ""

    override val size get() = gifts.size

    /**
     * The cast always holds because GiftModel implements OnGiftListener. A position outside 0
     * until size throws IndexOutOfBoundsException.
     */
    override fun get(position: Int) = gifts[position] as GiftGalleryView.OnGiftListener
}
