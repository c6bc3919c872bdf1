/*
 * Resolves image sources in HTML text to app drawables, only "ic_coin" to the coin drawable; any
 * other source yields null.
 */
package com.pririlin.moco360.base.view.mixin

import android.graphics.drawable.Drawable
import android.text.Html

import androidx.core.content.ContextCompat

import com.pririlin.moco360.R
import com.pririlin.moco360.base.view.Moco360Application

class HtmlImageGetterImpl : Html.ImageGetter {
    override fun getDrawable(source: String?): Drawable? {
        val resourceId = when(source){
            "ic_coin" -> R.drawable.ic_wb_coin_in_button
            else -> null
        }?:return null

        return try{
            // Bounds are set to the intrinsic size because Html draws the image within its bounds;
            // any lookup failure returns null.
            ContextCompat.getDrawable(Moco360Application.Companion.app, resourceId)?.apply {
                setBounds(0, 0, intrinsicWidth, intrinsicHeight)
            }
        }catch (e: Exception) {
            return null
        }
    }
}
