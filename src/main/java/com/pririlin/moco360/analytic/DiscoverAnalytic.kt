/*
 * Keeps the last known discover gender and region so that preference changes are reported only
 * when they differ. setPreferences seeds these values once, trackPreferencesUpdated compares
 * against them, sends the event and stores the new values, and reset clears them so the next
 * setPreferences seeds again. trackPreferencesUpdated does nothing until a gender has been seeded.
 */
package com.pririlin.moco360.analytic

import android.os.Bundle

import com.pririlin.moco360.base.model.Gender
import com.pririlin.moco360.main.discover.model.RegionalModel

/**
 * All analytic related to discover feature
 */
internal object DiscoverAnalytic : BaseAnalytic() {


    /**
     * Internal variable
     */
    private var mGender: Gender? = null
    /**
     * May stay null while a gender is stored, since setPreferences accepts a null region.
     */
    private var mRegion: RegionalModel? = null

    override fun reset() {
        setPreferencesInternal(null, null)
    }


    /**
     * Convert gender to string
     */
    private fun genderToString(gender: Gender): String {
        // Any gender other than MALE or FEMALE is reported as "Random".
        return when (gender) {
            Gender.MALE -> "Male"
            Gender.FEMALE -> "Female"
            else -> "Random"
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Preferences
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Internal set internal variables
     */
    private fun setPreferencesInternal(gender: Gender?, region: RegionalModel?) {
        this.mGender = gender
        this.mRegion = region
    }

    /**
     * Stores the initial preferences if none are set yet
     */
    fun setPreferences(gender: Gender, region: RegionalModel?) {
        // Only the first call after start or reset stores values; later calls are ignored.
        if (mGender != null) {
            return
        }
        setPreferencesInternal(gender, region)
    }

    /**
     * Track preference updated in discover screen
     */
    fun trackPreferencesUpdated(gender: Gender, region: RegionalModel?, isUsedFeatureFree: Boolean) {
        val curGender = mGender ?: return
        // Skips only when the gender matches and a non-null region has the stored id. For example,
        // with MALE and region id 3 stored, MALE with id 3 sends nothing, but MALE with a null
        // region still sends an event carrying only Gender.
        if (gender == curGender && region != null &&
                region.id == mRegion?.id) {
            return
        }
        var regionSelected: String? = null
        var paidRegionSelected: String? = null
        if (region != null) {
            // A premium region counts as paid unless the free use of the feature was applied, so
            // at most one of the two names is set.
            if (region.isPremium && !isUsedFeatureFree) {
                paidRegionSelected = region.name
            } else {
                regionSelected = region.name
            }
        }
        trackPreferencesUpdated(genderToString(gender), regionSelected, paidRegionSelected)
        // Stored after sending so the next comparison is against what was just reported.
        setPreferencesInternal(gender, region)
    }

    /**
     * Track [EventName.PREFERENCES_UPDATED]
     */
    private fun trackPreferencesUpdated(gender: String, region: String?, paidRegion: String?) {
        val params = Bundle().apply {
            putString("Gender", gender)
            // Null values leave their keys out of the bundle instead of adding empty entries.
            region?.let { putString("Region", it) }
            paidRegion?.let { putString("Paid Region Selected", it) }
        }
        mAnalytics.track(EventName.PREFERENCES_UPDATED,
                params, PulseAnalytics.Type.FIREBASE, PulseAnalytics.Type.CLEVER_TAP)
    }

    /**
     * [EventName.DISCOVER_GENDER_SELECTION_CALL]
     */
    fun trackDiscoverGenderSelectionCall(paidOrFree: String) {
        val params = Bundle().apply {
            putString("Paid Or Free", paidOrFree)
        }
        mAnalytics.track(EventName.DISCOVER_GENDER_SELECTION_CALL,
                params, PulseAnalytics.Type.FIREBASE, PulseAnalytics.Type.CLEVER_TAP)
    }


}
