/*
 * Shows a user's interests once the interest response arrives: a response with data is written to
 * tvInterests as spannable text ending in a "more" link, and a response that reports an error is
 * passed to the activity's onResponseError together with the root layout and a failure message.
 * The link's span keeps this observer and the response, so a tap can later rebuild the text from
 * the same data.
 */
package com.pririlin.moco360.profile.view

import android.text.method.LinkMovementMethod
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Observer
import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.WrapperResponseModel
import com.pririlin.moco360.profile.model.UserInterestResponseModel

internal class InterestsObserver(internal val activity: ProfileActivity) :
    Observer<WrapperResponseModel<UserInterestResponseModel>> {

    override fun onChanged(response: WrapperResponseModel<UserInterestResponseModel>?) {

        // A null response, a null model, or null or empty data skips display, and only then is the
        // error branch checked.
        if (response != null && response.model?.data?.isNotEmpty() == true) {

            val spannableString = response.model?.asStringBuilder(
                true,
                activity.getString(R.string.lb_more),
                InterestsMoreSpan(this, response)
            )

            val textView = activity.findViewById<TextView>(R.id.tvInterests)
            // LinkMovementMethod makes the ClickableSpan in the text react to taps, so without it
            // the "more" link would appear but do nothing.
            textView.movementMethod = LinkMovementMethod.getInstance()
            activity.findViewById<TextView>(R.id.tvInterests)
                .setText(spannableString, TextView.BufferType.SPANNABLE)

            // Returning here keeps a response that has data from also being reported as an error.
            return
        }

        // Empty data with no error leaves the current text as it is.
        if (response != null && response.hasError()) {
            activity.onResponseError(
                activity.findViewById<CoordinatorLayout>(R.id.clRoot),
                R.string.msg_getting_data_from_server_failed,
                response.error
            )
        }
    }
}

/** The name ProfileActivity uses for this observer. */
internal typealias UserInterestObserver = InterestsObserver
