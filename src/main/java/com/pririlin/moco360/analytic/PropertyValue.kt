/*
 * Fixed property values for analytics bundles. YES matches the literal "Yes" that IAPAnalytic puts
 * on miss-conversion events.
 */
package com.pririlin.moco360.analytic

class PropertyValue {

    companion object {
        const val YES = "Yes"
        const val NO = "No"
        const val FILTER_GENDER_MALE = "Filter Gender Male"
        const val FILTER_GENDER_FEMALE = "Filter Gender Female"
        const val ADD_FRIEND = "Add Friend"
        const val ACCEPT_FRIEND = "Accept Friend"
        /**
         * Both end in a dash and a space, so any text appended follows the separator.
         */
        const val PROPERTY_XXX = "Property - "
        const val GIFT_XXX = "Gift - "
        const val FREE = "Free"
        const val PAID = "Paid"
    }

}
