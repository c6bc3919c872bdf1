/*
 * Room lifecycle states, each with a fixed integer code from 0 to 2.
 */
package com.pririlin.moco360.main.discover.model

enum class RoomState(val value: Int) {
    OPEN(0),
    COMPLETED(1),
    ENDED(2)
}
