/*
 * No-argument action whose invoke body is empty, so calling it does nothing.
 */
package com.pririlin.moco360.main.discover.view

private object SoftNodgesPropertiesAction : () -> Unit {
    override fun invoke() {

    }
}
