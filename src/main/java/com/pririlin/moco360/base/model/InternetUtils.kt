/*
 * Reports whether the device currently has a connected active network.
 */
package com.pririlin.moco360.base.model

import android.content.Context
import android.net.ConnectivityManager

object InternetUtils {
    /**
     * Returns false when the connectivity service is unavailable, when no network is active, or
     * when the active one is not yet connected.
     */
    fun isConnected(context: Context): Boolean {
        val connectivityService = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

        if (connectivityService != null) {
            val activeNetwork = connectivityService.activeNetworkInfo
            if (activeNetwork != null && activeNetwork.isConnected) {
                return true
            }
        }
        return false
    }
}
