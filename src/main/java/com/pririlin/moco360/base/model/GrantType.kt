/*
 * Grant types with integer codes 0, 1 and 2, exposed through value.
 */
package com.pririlin.moco360.base.model

enum class GrantType(val type: Int) {
    SOCIAL_TOKEN(0),
    USER_ID(1),
    REFRESH_TOKEN(2);

    val value: Int
        get() = type
}
