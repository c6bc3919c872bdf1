/*
 * Base for interstitial ad providers: subclasses load and show ads and report to the stored
 * OnAdListener, and init() reuses the constructor's context.
 */
package com.pririlin.ad

import android.content.Context

abstract class Ad(protected val mContext: Context) {

    protected var onAdListener: OnAdListener? = null
    protected var mIsLoading: Boolean = false

    abstract fun isAdAvailable(): Boolean
    abstract fun load()
    abstract fun init(context: Context)
    fun init() {
        init(mContext)
    }

    abstract fun show(onAdListener: OnAdListener?)

    companion object {
        const val AD_IS_NOT_LOADED = "0 - Ad is not loaded"
    }
}
