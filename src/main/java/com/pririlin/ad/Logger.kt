package com.pririlin.ad

// Logging is disabled in this build; every method is a no-op.
object Logger {
    private const val mTag = "Pulse_AD"

    /**
     * Call sites still build their interpolated message strings, even though nothing is written.
     */
    fun d(mes: String) {
    }
    fun d(tag: String, mes: String) {
    }
    fun e(mes: String) {
    }
    fun e(tag: String, mes: String) {
    }
    fun w(mes: String) {
    }
    fun w(tag: String, mes: String) {
    }
}
