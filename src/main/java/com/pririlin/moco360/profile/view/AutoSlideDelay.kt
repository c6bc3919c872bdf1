package com.pririlin.moco360.profile.view

/**
 * Returns the same delay of 2000 on every call.
 */
internal object AutoSlideDelay : () -> Long {

    override fun invoke(): Long {

        return 2000
    }
}

/** The name ProfileActivity uses for this delay provider. */
internal typealias VipBannerAutoPlayCallback = AutoSlideDelay
