/*
 * Holds a country code and hands it to the activity only when run.
 */
package com.pririlin.moco360.main.view

internal class CountryCodePropertyRunnable(private val countryCode : String, private val activity : MainActivity)
    : Runnable {

    override fun run() {
        activity.setCountryCodeProperty(countryCode)
    }
}
