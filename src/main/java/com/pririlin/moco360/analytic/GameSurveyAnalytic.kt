/*
 * Forwards a caller-chosen event name and bundle to Firebase only, through the shared tracker.
 */
package com.pririlin.moco360.analytic

import android.os.Bundle

internal object GameSurveyAnalytic : BaseAnalytic() {

    fun trackGameSurvey(event: String, bundle: Bundle) {
        mAnalytics.track(event, bundle, PulseAnalytics.Type.FIREBASE)
    }
}
