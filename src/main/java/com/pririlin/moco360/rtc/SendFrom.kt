/*
 * Three send origins: GIFT_SOFT_NODGES, GIFT_STORE and SUGGESTION.
 */
package com.pririlin.moco360.rtc

enum class SendFrom {
    GIFT_SOFT_NODGES, GIFT_STORE, SUGGESTION
}
