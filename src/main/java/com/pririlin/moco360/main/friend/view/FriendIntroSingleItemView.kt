/*
 * Renders one intro page, with a title, styled description, remote image and introduce text, from
 * values gathered by its nested Builder. The Builder stores the four values, each defaulting to
 * empty. Its build constructs the view with only a Context and calls the private bind, which
 * writes the values into the child views that onCreateView looked up. The view returns itself as
 * its root and names view_friend_intro_single_item as its layout.
 */
package com.pririlin.moco360.main.friend.view

import android.content.Context
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.ImageUtils
import com.pririlin.moco360.base.view.BaseView

class FriendIntroSingleItemView : BaseView {
    /**
     * These four are assigned only in onCreateView; reading one before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var tvTitle: TextView
    private lateinit var tvDescription: TextView
    private lateinit var ivImage: ImageView

    private lateinit var tvIntroduce: TextView

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)

    override fun getRoot(): ViewGroup {
        return this
    }

    override fun onCreateView(v: View, attrs: AttributeSet?) {
        tvTitle = v.findViewById(R.id.tvTitle)
        tvDescription = v.findViewById(R.id.tvDescription)
        ivImage = v.findViewById(R.id.ivImage)
        tvIntroduce = v.findViewById(R.id.tvIntroduce)
    }

    @LayoutRes
    override fun getLayout(): Int {
        return R.layout.view_friend_intro_single_item
    }

    /**
     * Called only from Builder.build right after construction, so it relies on onCreateView having
     * already assigned the views; the image is loaded by handing the URL to ImageUtils.loadImage.
     */
    private fun bind(title: String, description: SpannableStringBuilder, imageUrl: String, introduce: String) {
        tvTitle.text = title
        tvDescription.text = description
        ImageUtils.loadImage(ivImage, imageUrl)

        tvIntroduce.text = introduce
    }

    class Builder(val context: Context) {
        private var title = ""
        private var description = SpannableStringBuilder("")
        private var imageUrl = ""
        private var introduce = ""
        /**
         * Each setter evaluates its lambda immediately and stores the result, so later changes to
         * the source are not seen; calling a setter twice keeps the last value.
         */
        fun title(title: () -> String): Builder {
            this.title = title.invoke()
            return this
        }

        fun description(description: () -> SpannableStringBuilder): Builder {
            this.description = description.invoke()
            return this
        }

        fun imageUrl(imageUrl: () -> String): Builder {
            this.imageUrl = imageUrl.invoke()
            return this
        }

        fun introduce(introduce: () -> String): Builder {
            this.introduce = introduce.invoke()
            return this
        }

        /**
         * Fields never set reach bind as empty strings or an empty SpannableStringBuilder.
         */
        fun build(): FriendIntroSingleItemView {
            val view = FriendIntroSingleItemView(context)
            view.bind(title, description, imageUrl, introduce)
            return view
        }
    }
}
