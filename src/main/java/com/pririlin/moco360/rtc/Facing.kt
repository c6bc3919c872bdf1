/*
 * Camera side, with intValue 0 for FRONT and 1 for BACK.
 */
package com.pririlin.moco360.rtc

enum class Facing(val intValue: Int) {

    FRONT(0),
    BACK(1)
}
