/*
 * Sends app-level events through the shared PulseAnalytics instance. Opening the app also bumps
 * the UserAnalytic app-open counter after the event is sent.
 */
package com.pririlin.moco360.analytic

import android.os.Bundle

/**
 * All analytic related to app behaviour
 */
internal object AppAnalytic : BaseAnalytic() {


    fun trackAppOpen(userId: String?) {
        val params = Bundle().apply {
            // With a null id the bundle is sent empty rather than carrying a null value.
            userId?.let {
                putString("User Id", it)
            }
        }
        mAnalytics.track(EventName.APP_OPEN, params, PulseAnalytics.Type.FIREBASE)
        UserAnalytic.increaseAppOpen()
    }

    fun trackOpenFromFacebookAppLink() {
        mAnalytics.track(EventName.OPEN_FROM_FB_APP_LINK,
                null, PulseAnalytics.Type.FIREBASE)
    }

    fun trackLastScreenBeforeCloseApp() {
        val lastScreen = mAnalytics.lastScreen
        // Nothing is sent when the tracker has no last screen recorded.
        lastScreen?.let {
            val params = Bundle().apply {
                putString("Page Name", it)
            }
            // Goes to both Firebase and CleverTap, while the other two events here go to Firebase
            // only.
            mAnalytics.track(EventName.LAST_SCREEN_BEFORE_CLOSING_APP,
                    params, PulseAnalytics.Type.FIREBASE, PulseAnalytics.Type.CLEVER_TAP)
        }
    }

}
