/*
 * Reports the two sign-up steps through BaseAnalytic's track overload, which takes an event name
 * and target types but no properties. Only the success event adds TENJIN.
 */
package com.pririlin.moco360.analytic

object SocialAnalytic : BaseAnalytic() {

    /**
     * Track register initiated
     */
    fun trackSignUpInit() {
        track("Sign-up Initiated",
            PulseAnalytics.Type.FIREBASE, PulseAnalytics.Type.CLEVER_TAP)
    }

    /**
     * Track register success
     */
    fun trackSignUpSuccessful() {
        track("Sign-up Successful",
            PulseAnalytics.Type.FIREBASE, PulseAnalytics.Type.CLEVER_TAP, PulseAnalytics.Type.TENJIN)
    }

}
