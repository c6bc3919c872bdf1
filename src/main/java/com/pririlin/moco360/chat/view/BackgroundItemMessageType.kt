/*
 * Names the four positions a chat row can hold within a grouped run of bubbles.
 */
package com.pririlin.moco360.chat.view

enum class BackgroundItemMessageType {
    NORMAL, FIRST, MIDDLE, LAST
}
