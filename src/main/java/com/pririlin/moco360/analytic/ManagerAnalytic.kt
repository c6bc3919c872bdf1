/*
 * Calls reset() on nine analytic objects in a fixed order. For IAPAnalytic, that clears its view
 * counters and failure counts.
 */
package com.pririlin.moco360.analytic

// Resets the properties of all analytics
object ManagerAnalytic {

    fun reset(){
        AdAnalytic.reset()
        AppAnalytic.reset()
        DiscoverAnalytic.reset()
        GameSurveyAnalytic.reset()
        IAPAnalytic.reset()
        RewardAnalytic.reset()
        SocialAnalytic.reset()
        UserAnalytic.reset()
        VCAnalytic.reset()
    }
}
