/*
 * Gives the platinum box the same binding and pricing logic as the premium box, with a different
 * layout.
 */
package com.pririlin.moco360.store.view

import android.content.Context
import android.util.AttributeSet
import com.pririlin.moco360.R

class MembershipPlatinumBoxView : MembershipPremiumBoxView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun getLayout(): Int {
        // That layout needs the same view ids that the inherited onCreateView looks up.
        return R.layout.view_membership_platinum_box
    }
}
