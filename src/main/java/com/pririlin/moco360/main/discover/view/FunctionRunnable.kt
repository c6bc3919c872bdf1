/*
 * Adapts a Kotlin function to Runnable, discarding whatever the function returns.
 */
package com.pririlin.moco360.main.discover.view

private class FunctionRunnable(private val function: () -> Any?) : Runnable {
    override fun run() {
        function.invoke()
    }
}
