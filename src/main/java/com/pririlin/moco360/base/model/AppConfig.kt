package com.pririlin.moco360.base.model

import android.net.Uri

/**
 * Addresses of the app's public web pages.
 */
object AppConfig {
    private const val SHARE_BASE_URL = "https://share.example/"

    /**
     * The share page of a rented entrance effect, showing its thumbnail.
     */
    fun getEntranceEffectShareUrl(shareThumbUrl: String): String {
        return SHARE_BASE_URL + "entrance-effect?thumb=" + Uri.encode(shareThumbUrl)
    }
}
