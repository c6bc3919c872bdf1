/*
 * Builds a list of random image URLs from remote-config values, using 100 available images and 10
 * picks when those values are not positive.
 */
package com.pririlin.moco360.store.model

import com.pririlin.moco360.base.model.RemoteConfig
import kotlin.random.Random

object GirlImageRandomer {

    fun createRandomGirlList(): List<String>{
        val imageUrlBase = RemoteConfig.outOfCoinGirlImageBaseUrl
        val totalGirlImage = RemoteConfig.outOfCoinTotalGirlImageAsInt.takeIf {
            it > 0
        } ?: 100
        val displayCount = RemoteConfig.outOfCoinDisplayGirlImageAsInt.takeIf {
            it > 0
        } ?: 10
        // Each pick is independent, so repeats can occur; with a total of 100 the names range from
        // girl-0 to girl-99.
        return (1..displayCount).map {
            "${imageUrlBase}/girl-${Random.nextInt(0, totalGirlImage)}.jpg"
        }
    }

}
