/*
 * Ad networks, each tagged with a fixed integer value.
 */
package com.pririlin.ad

enum class AdType(val value: Int) {
    Admob(1),
    Vungle(2),
    Mopup(3),
    FacebookAudienceNetwork(4),
    IronSource(5)
}
