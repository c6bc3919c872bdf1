/*
 * Gender choices, each carrying the integer code exposed through value.
 */
package com.pririlin.moco360.base.model

enum class Gender private constructor(val type: Int) {

    BOTH(0),
    FEMALE(2),
    MALE(1);

    val value: Int
        get() = type
}
