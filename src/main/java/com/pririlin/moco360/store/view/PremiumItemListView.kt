/*
 * A premium list row built on BaseItemListView, which gets its layout and child view ids from the
 * overrides here. setInfo fills the avatar, title and subtitle from an Info. Info carries either
 * an icon URL or a drawable resource id, and setIcon prefers a positive id over the URL. The
 * companion create picks the platinum subclass or this class, gives it full-width LinearLayout
 * params with a top margin, and fills it.
 */
package com.pririlin.moco360.store.view

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources

import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.ImageUtils
import com.pririlin.moco360.base.view.BaseItemListView

open class PremiumItemListView : BaseItemListView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun getAvatarId(): Int = R.id.avatarIcon
    override fun getTitleId(): Int = R.id.tvTitle
    override fun getSubTitleId(): Int = R.id.tvSubTitle
    override fun getLayout(): Int = R.layout.view_premium_item_list
    override fun getRoot(): ViewGroup = this

    data class Info(
        val iconUrl: String? = null,
        val title: String,
        val subTitle: String
    ) {
        /**
         * Declared outside the primary constructor, so it takes no part in the data class equals,
         * hashCode or copy; only the secondary constructor sets it.
         */
        var iconId: Int = 0
            private set

        /**
         * Passes a null URL to the primary constructor, so an iconId of 0 ends in loading an empty
         * URL string.
         */
        constructor(
            @DrawableRes iconId: Int = 0,
            title: String,
            subTitle: String
        ) : this(null, title, subTitle) {
            this.iconId = iconId
        }
    }

    private fun setIcon(info: Info) {
        // 0 means no resource: Info(iconUrl = u, ...) keeps iconId 0 and loads u, and a null URL
        // becomes "".
        if (info.iconId > 0) {
            avatar?.setImageDrawable(AppCompatResources.getDrawable(context, info.iconId))
        } else {
            ImageUtils.loadCircleImage(avatar, info.iconUrl.orEmpty())
        }
    }

    fun setInfo(info: Info) {
        setIcon(info)

        title?.apply {
            text = info.title
        }

        subTitle?.apply {
            text = info.subTitle
        }
    }

    /**
     * True picks the popup background, false the store one; nothing happens if lnItem is missing.
     */
    fun setBackground(mIsInPopup: Boolean) {
        findViewById<LinearLayout>(R.id.lnItem)?.apply {
            if (mIsInPopup)
                setBackgroundResource(R.drawable.shape_premium_item_list_in_popup_radius_20_bg)
            else setBackgroundResource(R.drawable.shape_premium_item_list_in_store_radius_20_bg)
        }
    }

    companion object {
        /**
         * iconId is a drawable resource id passed on as Info.iconId, so a
         * positive value skips URL loading.
         */
        fun create(
                context: Context,
                @DrawableRes iconId: Int,
                title: String,
                subTitle: String,
                margin: Int = 0,
                isPlatinum: Boolean = false,
        ): PremiumItemListView {
            val itemView = if (isPlatinum)
                PremiumPlatinumItemListView(context) else PremiumItemListView(context)

            // LinearLayout params, so the row is meant to be added to a LinearLayout; margin 0
            // gives no top gap.
            itemView.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                this.topMargin = margin
            }

            itemView.setInfo(
                    info = Info(
                            iconId = iconId,
                            title = title,
                            subTitle = subTitle
                    )
            )

            return itemView
        }
    }
}
