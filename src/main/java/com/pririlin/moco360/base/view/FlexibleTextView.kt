/*
 * A text view that adds emoji support and renders inline drawables. Filter and all-caps changes go
 * through an EmojiTextViewHelper, which is created the first time it is needed. Every setText call
 * makes links tappable and rebuilds the text, splitting it at "pulseRes=" markers: text before
 * each marker is parsed as HTML, and each marker becomes an image span when it maps to a known
 * drawable.
 */
package com.pririlin.moco360.base.view

import android.content.Context
import android.os.Build
import android.text.Html
import android.text.InputFilter
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ImageSpan
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.emoji.widget.EmojiTextViewHelper
import com.pririlin.moco360.R

class FlexibleTextView : AppCompatTextView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private var mEmojiTextViewHelper: EmojiTextViewHelper? = null

    /**
     * The helper's getFilters adds its emoji filter to the incoming array, so emoji processing
     * survives any later change of filters.
     */
    override fun setFilters(filters: Array<out InputFilter?>) {
        val emojiFilters =
            getEmojiTextViewHelper().getFilters(filters as Array<out InputFilter>)
        super.setFilters(emojiFilters)
    }

    override fun setAllCaps(allCaps: Boolean) {
        super.setAllCaps(allCaps)
        // The flag is passed to the helper after the base call, so the helper can adjust its
        // transformation method to match.
        getEmojiTextViewHelper().setAllCaps(allCaps)
    }


    /**
     * For non-empty text the given BufferType is ignored and a spannable is always stored, because
     * image spans need one. Null or empty text is stored as an empty string with the caller's
     * type.
     */
    override fun setText(text: CharSequence?, type: BufferType) {
        // This is set on every call so that links produced by the HTML parsing respond to taps.
        movementMethod = LinkMovementMethod.getInstance()
        if (text?.isNotEmpty() == true) {
            super.setText(buildStringBuilder(context, text.toString()), BufferType.SPANNABLE)
        } else {
            super.setText("", type)
        }
    }

    // Renders the text as HTML and replaces every "pulseRes=<name>" marker with its drawable as an image span.
    private fun buildStringBuilder(context: Context, text: String): SpannableStringBuilder {
        var message = text
        val spannableStringBuilder = SpannableStringBuilder()
        var matched = Regex("pulseRes=\\w+").find(text)
        // With no marker, the text is appended as it is, so no HTML parsing happens in this case.
        if (matched == null) return spannableStringBuilder.apply { clear() }.append(text)
        while (matched != null) {
            // Example: for "Hi pulseRes=foo ok", range.first is 3, so child is "Hi " and parent is
            // 15 chars long, which leaves message as " ok".
            val child = message.substring(0, matched.range.first)
            val parent = child + matched.value
            // Removes only this leading child plus marker and keeps the rest for the next search.
            message = message.substring(parent.length)
            val resource = getDrawableResource(matched.value)
            spannableStringBuilder.append(
                getHtml(child)
            )
            // A resource of 0 means the key is not in the table, and the marker text is then kept
            // as written, for example "pulseRes=foo".
            if (resource != 0) {
                // The single space is the character that the ImageSpan draws over.
                spannableStringBuilder.append(
                    " ", ImageSpan(context, resource), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            } else {
                spannableStringBuilder.append(matched.value)
            }
            // The search runs only on the shortened remainder, so range.first is again an index
            // into message.
            matched = Regex("pulseRes=\\w+").find(message)
        }
        // Text after the last marker is appended without HTML parsing.
        return spannableStringBuilder.append(message)
    }

    /**
     * Maps the whole matched marker, prefix included, to a drawable id. Any other key yields 0.
     */
    private fun getDrawableResource(key: String): Int {
        return when (key) {
            "pulseRes=ic_soft_nodges_white_gift" -> R.drawable.ic_soft_nodges_white_gift
            "pulseRes=ic_gender_setting_male_coin" -> R.drawable.ic_gender_setting_male_coin
            "pulseRes=ic_soft_nodges_gift_gold_maserati_car" -> R.drawable.ic_soft_nodges_gift_gold_maserati_car
            "pulseRes=ic_suggestion_accept_friend_coin" -> R.drawable.ic_suggestion_accept_friend_coin
            else -> 0
        }
    }

    private fun getHtml(html: String): Spanned {
        // FROM_HTML_MODE_COMPACT needs API 24. Older devices use the single-argument parse.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT)
        } else {
            return Html.fromHtml(html)
        }
    }

    /**
     * The helper is created for this view on first use, and its transformation method is updated
     * once at that point.
     */
    private fun getEmojiTextViewHelper(): EmojiTextViewHelper {
        if (mEmojiTextViewHelper == null) {
            mEmojiTextViewHelper =
                EmojiTextViewHelper(this)
            mEmojiTextViewHelper!!.updateTransformationMethod()
        }
        return mEmojiTextViewHelper!!
    }
}
