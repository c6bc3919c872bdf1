package com.pririlin.moco360.analytic

/**
 * Analytics for ads
 */
internal object AdAnalytic : BaseAnalytic() {


}
