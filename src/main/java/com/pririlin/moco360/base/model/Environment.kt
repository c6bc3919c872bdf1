/*
 * Reports which build environment the app was built for by comparing BuildConfig.BUILD_ENVIRONMENT
 * with the PRODUCTION, STAGING and DEV constants, and isDebug reads BuildConfig.DEBUG on its own.
 */
package com.pririlin.moco360.base.model

import com.pririlin.moco360.BuildConfig

object Environment {

    fun isProduction(): Boolean {
        return BuildConfig.BUILD_ENVIRONMENT == BuildConfig.PRODUCTION
    }

    fun isStaging(): Boolean {
        return BuildConfig.BUILD_ENVIRONMENT == BuildConfig.STAGING
    }

    @Suppress("MemberVisibilityCanBePrivate")
    fun isDevelopment(): Boolean {
        return BuildConfig.BUILD_ENVIRONMENT == BuildConfig.DEV
    }

    fun isDebug(): Boolean {
        return BuildConfig.DEBUG
    }
}
