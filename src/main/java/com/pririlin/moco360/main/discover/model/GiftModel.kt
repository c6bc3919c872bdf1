/*
 * Models one gift parsed from JSON: its product, level requirement, category, gem value, coin
 * price and a nested Extension that carries media URLs and animation data. The class feeds the
 * gift gallery through OnGiftListener. Most getters that read the lateinit name or extension check
 * isInitialized first and fall back to an empty string or 0, so a gift that arrives without those
 * keys can still be shown. Selection state lives in a private field behind the overridden
 * isSelected.
 */
package com.pririlin.moco360.main.discover.model

import com.google.gson.annotations.SerializedName
import com.pririlin.moco360.base.model.BaseModel
import com.pririlin.moco360.main.discover.view.GiftGalleryView
import java.io.Serializable

class GiftModel : BaseModel(), GiftGalleryView.OnGiftListener {
    @SerializedName("product")
    lateinit var product: String

    @SerializedName("min_level")
    var minLevel: Int = 0

    @SerializedName("name")
    lateinit var name: String

    @SerializedName("category_id")
    var categoryId: Long = 0

    @SerializedName("gems_value")
    var gemsValue = 0

    @SerializedName("price_in_coin")
    var priceInCoin = 0
    /**
     * These fields have no SerializedName, so any JSON mapping would use the Kotlin field names.
     * They start as false, true and false.
     */
    var isLoading = false
    var isEnoughLevel = true
    private var selected = false

    @SerializedName("extension")
    lateinit var extension: Extension

    /**
     * All three values must be positive. For example, 12 frames at 0 width gives false.
     */
    val isAnim get() = extension.animFrames > 0 && extension.animWidth > 0 && extension.animHeight > 0


    /**
     * Extensions
     */

    val giftImageUrl get() = if (this::extension.isInitialized) extension.imageUrl else ""


    /**
     * Returns an empty string both when extension is unset and when soundUrl is null. hasAudio
     * depends on this to treat either case as having no audio.
     */
    val giftAudioUrl get() = if (this::extension.isInitialized) extension.soundUrl ?: "" else ""

    val hasAudio: Boolean get() {
        return giftAudioUrl.isNotEmpty()
    }
    override val giftId: String get() = id.toString()

    override val giftThumbUrl: String get() {
        return if (this::extension.isInitialized) extension.thumbUrl else ""
    }

    override val giftName: String get() {
        return if (this::name.isInitialized) name else ""
    }

    override val giftAmount: Int get() = priceInCoin

    /**
     * Reads and writes the private selected field, so the gallery's selection goes through this
     * property.
     */
    override var isSelected: Boolean
        get() {
            return selected
        }
        set(selected) {
            this.selected = selected
        }

    /**
     * Returns 0 when extension is unset, otherwise the duration_in_days value, which itself
     * defaults to 0.
     */
    val durationInDays get() = if (this::extension.isInitialized) extension.durationInDays else 0L
    /**
     * Holds the per-gift media and animation settings. It implements Serializable so it can be
     * Java-serialized on its own. The image and thumb URLs are lateinit, while the other fields
     * default to an empty string, null, 0 or false.
     */
    class Extension : Serializable {
        @SerializedName("image_url")
        lateinit var imageUrl: String

        @SerializedName("thumb_url")
        lateinit var thumbUrl: String

        @SerializedName("share_thumb_url")
        var shareThumbUrl: String = ""

        @SerializedName("sound_url")
        var soundUrl: String? = null

        @SerializedName("duration_in_days")
        var durationInDays: Long = 0

        @SerializedName("anim_frames")
        var animFrames: Int = 0

        @SerializedName("anim_width")
        var animWidth: Int = 0

        @SerializedName("anim_height")
        var animHeight: Int = 0

        @SerializedName("anim_duration_per_frame")
        var animDurationPerFrame: Long = 0

        @SerializedName("is_full_screen")
        var isFullScreen: Boolean = false

        @SerializedName("nodge_save_percent")
        var softNodgesSavePercent: Int = 0
    }

}
