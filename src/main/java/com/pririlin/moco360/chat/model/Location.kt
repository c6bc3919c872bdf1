/*
 * Lists the two places a chat message model can belong to.
 */
package com.pririlin.moco360.chat.model

enum class Location {
    DISCOVER,
    PRIVATE
}
