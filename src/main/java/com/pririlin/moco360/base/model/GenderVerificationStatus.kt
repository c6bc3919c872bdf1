/*
 * Gender verification states mapped to integer codes 0 to 5, read through value.
 */
package com.pririlin.moco360.base.model

enum class GenderVerificationStatus(val type: Int) {

    NOT_YET_VERIFIED(0),
    INCORRECT(1),
    CORRECT(2),
    NEED_TO_BE_RESUBMITTED(3),
    NOT_YET_SUBMITTED(4),
    JOIN_FEMALE_PROGR(5);

    val value: Int
        get() = type
}
