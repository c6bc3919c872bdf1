/*
 * GPSTracker keeps one best-known device location for the process by combining the GPS, network
 * and passive providers of Android's LocationManager. start() seeds that location from the
 * providers' last-known fixes, registers listeners and schedules a Handler message that
 * re-registers them periodically, while stop() cancels the message and removes every listener.
 * Each incoming fix goes through updateLocation and isBetterLocation before it replaces
 * mCurrentLocation. Until a fix exists, requests use zero time and distance thresholds and a
 * 2-second re-request cycle. Afterwards they use 10 s and 10 m and a 2-minute cycle, and only the
 * GPS listener stays registered when GPS is enabled.
 */
package com.pririlin.moco360.location

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.Message
import com.pririlin.moco360.base.model.AppSharedPreference
import com.pririlin.moco360.base.model.Logger

/**
 * The constructor is private, so getInstance is the only way to create an instance.
 */
class GPSTracker private constructor(
    private val mContext: Context,
    private val mAppSharePref: AppSharedPreference
) {

    companion object {
        /**
         * Volatile makes the instance written inside the synchronized block visible to threads
         * that read it on the unsynchronized fast path of getInstance.
         */
        @Volatile
        private var INSTANCE: GPSTracker? = null

        private const val FAST_INTERVAL: Long = 2000 // 2 seconds
        private const val MIN_TIME: Long = 10000 // 10 seconds
        private const val MIN_DISTANCE: Float = 10f // 10 meter
        /**
         * Equals 120000 ms and serves both as the default re-request delay and as the age
         * threshold in isBetterLocation.
         */
        private const val TWO_MINUTES: Long = 1000 * 60 * 2 // 2 minutes
        private const val DEFAULT_INTERVAL: Long = TWO_MINUTES

        /**
         * Uses double-checked locking, so only the first caller's arguments are used. The
         * singleton holds the application context rather than the caller's context.
         */
        fun getInstance(context: Context, sharePref: AppSharedPreference): GPSTracker {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: GPSTracker(context.applicationContext, sharePref).also { INSTANCE = it }
            }
        }
    }

    private val mLocationManager: LocationManager =
        mContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    private var mCurrentLocation: Location? = null
    private var mIsEnabled = false
    private var mHasReceivedLocation = false

    /**
     * Zero until a location is known, so providers deliver the first fix as soon as they can.
     * After that, updates are throttled to MIN_TIME.
     */
    private val minTime: Long
        get() = if (mCurrentLocation == null) 0 else MIN_TIME

    private val minDistance: Float
        get() = if (mCurrentLocation == null) 0f else MIN_DISTANCE

    /**
     * Enabling a provider schedules an immediate re-request so the newly enabled provider gets
     * registered. Disabling one only logs.
     */
    private val mGPSListener = object : LocationListener {
        override fun onLocationChanged(location: Location?) {
            updateLocation(location)
        }

        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
            Logger.d("GPS onStatusChanged, provider: $provider, status: $status")
        }

        override fun onProviderEnabled(provider: String?) {
            Logger.d("GPS onProviderEnabled, provider: $provider")
            doNextRequest(0)
        }

        override fun onProviderDisabled(provider: String?) {
            Logger.d("GPS onProviderDisabled, provider: $provider")
        }
    }

    /**
     * Same behaviour as the GPS listener, for the network provider.
     */
    private val mNetworkListener = object : LocationListener {
        override fun onLocationChanged(location: Location?) {
            updateLocation(location)
        }

        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
            Logger.d("Network onStatusChanged, provider: $provider, status: $status")
        }

        override fun onProviderEnabled(provider: String?) {
            Logger.d("Network onProviderEnabled, provider: $provider")
            doNextRequest(0)
        }

        override fun onProviderDisabled(provider: String?) {
            Logger.d("Network onProviderDisabled, provider: $provider")
        }
    }

    /**
     * Same behaviour as the GPS listener, for the passive provider.
     */
    private val mPassiveListener = object : LocationListener {
        override fun onLocationChanged(location: Location?) {
            updateLocation(location)
        }

        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
            Logger.d("Passive onStatusChanged, provider: $provider, status: $status")
        }

        override fun onProviderEnabled(provider: String?) {
            Logger.d("Passive onProviderEnabled, provider: $provider")
            doNextRequest(0)
        }

        override fun onProviderDisabled(provider: String?) {
            Logger.d("Passive onProviderDisabled, provider: $provider")
        }
    }

    /**
     * Each message calls requestLocation, which schedules the next message itself. This keeps the
     * loop running until stop clears the queue. Returning true marks the message as handled.
     */
    private val mHandler = Handler(Handler.Callback {
        Logger.d("[GPSTracker] Enable: $mIsEnabled")
        if (mIsEnabled) {
            requestLocation(minTime, minDistance)
        }
        true
    })

    /**
     * Seeds the last known location before requesting updates, so minTime and minDistance already
     * use 10 s and 10 m when a cached fix exists. mIsEnabled is set after the first request, but
     * the handler only reads it when the delayed message fires.
     */
    fun start() {
        mHasReceivedLocation = false
        getLastKnowLocation()
        requestLocation(minTime, minDistance)
        mIsEnabled = true

    }

    /**
     * Any exception from the query is treated as the provider being disabled. The two methods
     * below do the same.
     */
    fun isGPSProviderEnabled(): Boolean {
        return try {
            mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        } catch (e: Exception) {
            false
        }
    }

    fun isNetworkProviderEnabled(): Boolean {
        return try {
            mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        } catch (e: Exception) {
            false
        }
    }

    fun isPassiveProviderEnabled(): Boolean {
        return try {
            mLocationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)
        } catch (e: Exception) {
            false
        }
    }

    /**
     * The first non-null fix is accepted unconditionally, and later fixes only when
     * isBetterLocation approves them. The first callback re-registers with 10 s and 10 m
     * thresholds even if its fix was rejected.
     */
    private fun updateLocation(newLocation: Location?) {
        if (newLocation == null) {
            Logger.d("New location is null")
            return
        }
        val currentLocation = mCurrentLocation
        if (currentLocation == null) {
            Logger.d("[GPSTracker] New location " + "(" + newLocation.latitude.toString() + ", " + newLocation.longitude.toString() + "). Provider " + newLocation.provider)
            doActionsForNewLocation(newLocation)
        } else if (isBetterLocation(newLocation, currentLocation)) {
            Logger.d("[GPSTracker] New better location " + "(" + newLocation.latitude.toString() + ", " + newLocation.longitude.toString() + "). Provider " + newLocation.provider)
            doActionsForNewLocation(newLocation)
        }

        if (!mHasReceivedLocation) {
            mHasReceivedLocation = true
            requestLocation(MIN_TIME, MIN_DISTANCE)
        }
    }

    /**
     * Picks among the passive, network and GPS fixes in that order. A later fix replaces the held
     * one unless the held one is better, so ties go to GPS. Example: network at t=0 and GPS at
     * t=30 s, both with 20 m accuracy; the network fix is older and no more accurate, so the GPS
     * fix is kept.
     */
    private fun getLastKnowLocation() {
        try {
            val gpsLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            val networkLocation =
                mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
            val passiveLocation =
                mLocationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER)
            var newLocation: Location? = null
            if (passiveLocation != null) {
                newLocation = passiveLocation
            }
            if (networkLocation != null) {
                newLocation =
                    if (newLocation != null && isBetterLocation(newLocation, networkLocation)) {
                        newLocation
                    } else {
                        networkLocation
                    }
            }
            if (gpsLocation != null) {
                newLocation = if (newLocation != null && isBetterLocation(newLocation, gpsLocation)) {
                    newLocation
                } else {
                    gpsLocation
                }
            }
            newLocation?.let {
                Logger.d("[GPSTracker] Last know location " + "(" + it.latitude.toString() + ", " + it.longitude.toString() + ")")
                doActionsForNewLocation(it)
            }
        } catch (e: Exception) {
            // Failures such as a missing permission are logged, and the stored location stays
            // unchanged.
            Logger.e("GPS tracker -> getLastKnowLocation -> " + e.message)
        }
    }

    /**
     * Synchronized because start, the handler and the listener callbacks can all call it. Example:
     * with GPS enabled and no fix yet, all three listeners are registered and the next run is in 2
     * s. Once a fix exists, only GPS remains and the next run is in 2 minutes.
     */
    @Synchronized
    private fun requestLocation(minTime: Long, minDistance: Float) {
        var useGPSProvider = false

        try {
            Logger.d("Min time $minTime. Min distance $minDistance")

            val isGpsEnabled = isGPSProviderEnabled()
            val isNetworkEnabled = isNetworkProviderEnabled()
            val isPassiveEnabled = isPassiveProviderEnabled()

            if (!isGpsEnabled && !isNetworkEnabled && !isPassiveEnabled) {
                Logger.d("GPS_PROVIDER, NETWORK_PROVIDER, and PASSIVE_PROVIDER are disabled")
            } else {
                if (isGpsEnabled) {
                    mLocationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER,
                        minTime, minDistance.toFloat(), mGPSListener
                    )
                    Logger.d("Using GPS provider")
                    // GPS counts as in use only after some location is known, so the first fix can
                    // still come from the faster network or passive providers.
                    if (mCurrentLocation != null) {
                        useGPSProvider = true
                    }
                }
                // Network and passive listeners are registered only while GPS is not in use.
                if (!useGPSProvider) {
                    if (isNetworkEnabled) {
                        mLocationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            minTime, minDistance.toFloat(), mNetworkListener
                        )
                        Logger.d("Using NETWORK provider")
                    }
                    if (isPassiveEnabled) {
                        mLocationManager.requestLocationUpdates(
                            LocationManager.PASSIVE_PROVIDER,
                            minTime, minDistance.toFloat(), mPassiveListener
                        )
                        Logger.d("Using PASSIVE provider")
                    }
                }
            }
        } catch (ex: Exception) {
            Logger.e("GPS tracker -> requestLocation -> " + ex.message)
        } finally {
            try {
                // True until the first location arrives, giving 2 s re-requests while nothing is
                // known.
                val isRunOnFastInterval = isUsingFastInterval
                val timeToNextRequest = if (isRunOnFastInterval) FAST_INTERVAL else DEFAULT_INTERVAL
                // Once a location is known and GPS is in use, only the GPS listener stays registered
                if (useGPSProvider) {
                    mLocationManager.removeUpdates(mNetworkListener)
                    mLocationManager.removeUpdates(mPassiveListener)
                }
                // Runs even when every provider is disabled or registration threw, so the polling
                // loop keeps retrying.
                doNextRequest(timeToNextRequest)
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Clears the handler queue before removing listeners so no pending message re-registers them.
     * mIsEnabled = false makes any later message skip requestLocation.
     */
    fun stop() {
        try {
            mHandler.removeCallbacksAndMessages(null)
            mLocationManager.removeUpdates(mGPSListener)
            mLocationManager.removeUpdates(mNetworkListener)
            mLocationManager.removeUpdates(mPassiveListener)
            mIsEnabled = false
        } catch (e: Exception) {
            Logger.e("GPS tracker -> stop -> " + e.message)
        }
    }

    private fun doNextRequest(timeInMillis: Long = DEFAULT_INTERVAL) {
        // Removing pending messages first keeps at most one scheduled request in the queue.
        mHandler.removeCallbacksAndMessages(null)
        mHandler.sendEmptyMessageDelayed(0x01, timeInMillis)
    }

    private fun doActionsForNewLocation(newLocation: Location) {
        mCurrentLocation = newLocation
    }

    /**
     * A fix more than 2 minutes newer always wins, and one more than 2 minutes older always loses.
     * Otherwise a smaller accuracy radius wins; a newer fix wins if it is not less accurate; and a
     * newer fix less than 200 m worse wins only when it comes from the same provider. Example: 30
     * s newer at 50 m against 40 m gives true only for the same provider.
     */
    private fun isBetterLocation(location: Location, currentLocation: Location): Boolean {
        val timeDelta = location.time - currentLocation.time
        val isSignificantlyNewer = timeDelta > TWO_MINUTES
        val isSignificantlyOlder = timeDelta < -TWO_MINUTES
        val isNewer = timeDelta > 0L

        if (isSignificantlyNewer) {
            return true
        } else if (isSignificantlyOlder) {
            return false
        }

        val accuracyDelta = location.accuracy - currentLocation.accuracy
        val isLessAccurate = accuracyDelta > 0f
        val isMoreAccurate = accuracyDelta < 0f
        val isSignificantlyLessAccurate = accuracyDelta > 200f

        val isFromSameProvider = isSameProvider(location.provider, currentLocation.provider)

        if (isMoreAccurate) {
            return true
        } else if (isNewer && !isLessAccurate) {
            return true
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true
        }

        return false
    }

    /**
     * Two null providers count as the same provider.
     */
    private fun isSameProvider(provider1: String?, provider2: String?): Boolean {
        if (provider1 == null) {
            return provider2 == null
        }
        return provider1 == provider2
    }

    private val isUsingFastInterval: Boolean
        get() = mCurrentLocation == null

}
