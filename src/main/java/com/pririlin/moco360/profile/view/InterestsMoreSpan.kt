/*
 * Clickable "more" link that InterestsObserver embeds in the interests text; a tap swaps that text
 * for the HTML that asString(false) builds from the same response.
 */
package com.pririlin.moco360.profile.view

import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.StringUtils
import com.pririlin.moco360.base.model.WrapperResponseModel
import com.pririlin.moco360.profile.model.UserInterestResponseModel

internal class InterestsMoreSpan(private val outer: InterestsObserver,
                                 private val response: WrapperResponseModel<UserInterestResponseModel>)
    : ClickableSpan() {

    override fun onClick(widget: View) {

        val textView = outer.activity.findViewById<TextView>(R.id.tvInterests)
        // If the response holds no model, the text view is set to an empty string.
        StringUtils.applyHtmlToTextView(textView, this.response.model?.asString(false) ?: "")
    }
}
