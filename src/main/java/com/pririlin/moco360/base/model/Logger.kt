/*
 * Groups the overloads d, e and w, each taking a message with or without a tag, beside a private
 * TAG constant.
 */
package com.pririlin.moco360.base.model

object Logger {
    private const val TAG = "Pulse"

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
