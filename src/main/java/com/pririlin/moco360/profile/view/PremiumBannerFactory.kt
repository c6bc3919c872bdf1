/*
 * Creates the page view for a given position of the premium banner. It builds a
 * PremiumBannerItemView from the matching PremiumItemInfo, using the indicator's context, and
 * sends the page's detail click to the activity's onCoinsClick.
 */
package com.pririlin.moco360.profile.view

import com.pririlin.moco360.base.view.ViewPagerIndicator
import com.pririlin.moco360.store.view.PremiumBannerItemView

internal class PremiumBannerFactory(
    private val indicator: ViewPagerIndicator,
    private val activity: ProfileActivity,
    private val premiumItemInfoList: List<ProfileActivity.PremiumItemInfo>
)
    : (Int) -> PremiumBannerItemView {

    override fun invoke(position: Int): PremiumBannerItemView {

        // Position must fall within the list, because an index outside it makes this lookup throw.
        val item = this.premiumItemInfoList[position]

        return PremiumBannerItemView.Builder(this.indicator.context).apply {

            icon { item.icon }
            title { item.title }
            description { item.description }
            detailClick {

                activity.onCoinsClick(it)
            }

        }.build()
    }
}

/** The name ProfileActivity uses for this page factory. */
internal typealias VipBannerPageListener = PremiumBannerFactory
