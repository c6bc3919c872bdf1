/*
 * A confirm dialog with its own layout, whose message view counts down; setMessage hands its three
 * lambdas to that view.
 */
package com.pririlin.moco360.base.view

import android.content.Context
import com.pririlin.moco360.R

class NotInteractionDialog(
    context: Context
) : ConfirmDialog(context) {

    fun setMessage(resId: () -> Int, countDownFrom: () -> Int, onFinished: () -> Unit) {
        // If the layout has no tvMessage, the lookup gives null and setMessage does nothing.
        findViewById<CountDownTextView>(R.id.tvMessage)?.run {
            countDownText(resId, countDownFrom, onFinished)
        }
    }

    override fun getLayout(): Int {
        return R.layout.dialog_not_interaction
    }
}
