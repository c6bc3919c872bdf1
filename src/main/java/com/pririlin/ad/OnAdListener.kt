/*
 * Callbacks that report ad load failures, clicks and closes, each tagged with its source network.
 */
package com.pririlin.ad

interface OnAdListener {
    fun onAdFailedToLoad(adType: AdType, errorMsg: String)
    fun onAdClick(adType: AdType, adId: String?, adPlacement: String?, adLander: String?)
    fun onAdClose(adType: AdType, adId: String?, adPlacement: String?, adLander: String?)
}
