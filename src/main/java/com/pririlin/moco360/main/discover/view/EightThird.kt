/*
 * Each call returns the constant 8, as a function value that fits a () -> Int or () -> Number
 * parameter.
 */
package com.pririlin.moco360.main.discover.view

internal object EightThird : () -> Int {
    override fun invoke(): Int = 8
}
