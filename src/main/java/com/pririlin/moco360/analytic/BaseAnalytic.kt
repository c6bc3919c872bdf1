package com.pririlin.moco360.analytic

open class BaseAnalytic {

    /**
     * Every subclass shares this single PulseAnalytics instance.
     */
    protected val mAnalytics = PulseAnalytics.getInstance()

    /**
     * Track event with specific type
     */
    fun track(name: String, vararg types: PulseAnalytics.Type) {
        // Sends the event with no parameters, only to the given types.
        mAnalytics.track(name, null, *types)
    }


    /**
     * Convert boolean value to "Yes" or "No"
     */
    protected fun boolToString(isTrue: Boolean): String {
        return if (isTrue) {
            "Yes"
        } else {
            "No"
        }
    }

    /**
     * Resets internal state
     */
    open fun reset() {

    }
}
