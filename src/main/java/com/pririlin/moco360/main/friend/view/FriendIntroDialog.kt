/*
 * Shows a full-screen, cancelable dialog that introduces the chat and friend-list features as an
 * auto-advancing carousel of pages. onCreate sets up the window and content, then bind builds two
 * FriendIntroItemData entries from string resources and image URLs. It gives the
 * ViewPagerIndicator a page count and a factory that turns each entry into a
 * FriendIntroSingleItemView through its Builder, and wires the OK button to close the dialog.
 */
package com.pririlin.moco360.main.friend.view

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatDialog
import com.pririlin.moco360.R
import com.pririlin.moco360.base.view.ViewPagerIndicator
import com.pririlin.moco360.extention.makeTransparentWindow

class FriendIntroDialog(context: Context) : AppCompatDialog(context) {

    /**
     * Holds one page's content; description is a SpannableStringBuilder so a page can carry styled
     * text, as the chat page does.
     */
    class FriendIntroItemData(
        val title: String,
        val description: SpannableStringBuilder,
        val imageUrl: String,
        val introduce: String
    )

    companion object {
        private const val FRIEND_INTRO_CHAT_IMAGE_URL =
            "https://api.app-host.example/static/app/intro/chat.png"
        private const val FRIEND_INTRO_FRIEND_LIST_IMAGE_URL =
            "https://api.app-host.example/static/app/intro/friend-list.png"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setContentView, since Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(getLayout())
        makeTransparentWindow()
        // Applied after the content is set so the dialog window fills the screen in both
        // directions instead of wrapping its layout.
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        setCancelable(true)
        initView()
    }

    private fun initView() {
        bind()
    }

    /**
     * Each Builder setter invokes its lambda at once, so the values are read from data when this
     * runs, and build binds them into a new view.
     */
    private fun createItemView(context: Context, data: FriendIntroItemData): FriendIntroSingleItemView {
        return FriendIntroSingleItemView.Builder(context)
            .title {
                data.title
            }.description {
                data.description
            }.imageUrl {
                data.imageUrl
            }.introduce {
                data.introduce
            }.build()
    }

    /**
     * Called from initView after setContentView; if either id is missing from the layout,
     * findViewById returns null and the safe call skips that wiring.
     */
    fun bind() {
        val chatDescription = context.getString(R.string.lb_friend_intro_chat_description)
        val descriptionImportantFont = SpannableStringBuilder(chatDescription)
        val color = Color.parseColor("#26d57d")
        // Highlight the last five characters of the chat description in green bold
        descriptionImportantFont.setSpan(
            ForegroundColorSpan(color),
            chatDescription.length - 5,
            chatDescription.length,
            0
        )
        // Uses the same range as the color span, for example 7 until 12 for a 12-character string;
        // a string shorter than five characters makes the start negative and setSpan throws.
        descriptionImportantFont.setSpan(
            StyleSpan(Typeface.BOLD),
            chatDescription.length - 5,
            chatDescription.length,
            0
        )
        val chatTitle = context.getString(R.string.lb_chat)
        val chatIntroTitle = context.getString(R.string.lb_friend_intro_chat_introduce)
        val friendListTitle = context.getString(R.string.lb_friend_list)
        val friendListDescription = context.getString(R.string.lb_friend_intro_friend_list_description)
        // Wrapped with no span only because FriendIntroItemData requires a SpannableStringBuilder.
        val displaySizeData = SpannableStringBuilder(friendListDescription)
        val friendListIntroTitle = context.getString(R.string.lb_friend_intro_friend_list_introduce)
        // List order sets the page order: index 0 is chat, index 1 is friend list.
        val items = arrayListOf(FriendIntroItemData(chatTitle, descriptionImportantFont, FRIEND_INTRO_CHAT_IMAGE_URL,
            chatIntroTitle), FriendIntroItemData(friendListTitle, displaySizeData,
            FRIEND_INTRO_FRIEND_LIST_IMAGE_URL, friendListIntroTitle))
        // The first lambda supplies the page count, 2 here, and the second builds the view for a
        // page index using the pager's own context.
        findViewById<ViewPagerIndicator>(R.id.vpiContent)?.let { viewPager ->
            viewPager.bindingView({
                items.size
            }, { index ->
                items[index].let { item ->
                    createItemView(viewPager.context, item)
                }
            })
            // Auto-advance is set up with a duration lambda that returns 5_000.
            viewPager.autoPlay(duration = {
                5_000
            })
        }
        findViewById<TextView>(R.id.btnOk)?.setOnClickListener {
            dismiss()
        }
    }

    @LayoutRes
    private fun getLayout() = R.layout.dialog_friend_intro
}
