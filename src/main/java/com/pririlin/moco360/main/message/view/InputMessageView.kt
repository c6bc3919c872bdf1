/*
 * Implements a chat input bar with an emoji-capable text field and send, emoji and gift buttons,
 * and callbacks the host sets through setters. It watches global layout passes to work out the
 * soft keyboard's height from the visible display frame, and tracks open and closed transitions.
 * It sizes the emoji popup to that height so the popup fills the keyboard area. If the keyboard is
 * closed when the emoji button is tapped, it asks for the keyboard and sets a pending flag, and a
 * later layout pass shows the popup. Each text change reports typing as true, and a handler
 * reports false after three seconds without edits.
 */
package com.pririlin.moco360.main.message.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import androidx.emoji.widget.EmojiEditText
import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.Logger
import com.pririlin.moco360.base.view.BaseView
import hani.momanii.supernova_emoji_library.Helper.EmojiconsPopup

@SuppressLint("InternalInsetResource")
class InputMessageView : BaseView, TextWatcher, View.OnClickListener,
    ViewTreeObserver.OnGlobalLayoutListener {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    private lateinit var ivCamera: ImageView
    private lateinit var ivPhoto: ImageView
    private lateinit var etMessage: EmojiEditText
    private lateinit var ivEmoji: ImageView
    private lateinit var ivSendMessage: ImageView
    private lateinit var ivGift: ImageView

    private lateinit var puEmojiPopup: EmojiconsPopup
    /**
     * Set when the popup was requested before the keyboard was detected; onGlobalLayout clears it
     * once the keyboard is open and the popup has been shown.
     */
    private var mIsOpenEmojiconsPopupPending: Boolean = false
    /**
     * Changed only by onKeyboardOpen and onKeyboardClose, which return early on repeats, so the
     * keyboard callbacks fire once per transition.
     */
    private var mIsKeyboardOpened: Boolean = false

    // Set from the window insets when the display has a cutout
    private var mIsCutout: Boolean = false

    companion object {
        /**
         * Quiet period after the last edit before typing is reported as stopped.
         */
        private const val DELAY_TYPING_MILLIS = 3000L
    }

    /**
     * Any message reaching this handler reports typing stopped; onTextChanged clears and re-posts
     * the message on every edit, so false arrives only 3000 ms after the last change.
     */
    private val mTypingHandler = Handler(Handler.Callback {
        mOnTyping?.invoke(false)
        true
    })

    override fun getRoot() = this

    override fun getLayout(): Int = R.layout.view_input_message

    override fun onCreateView(v: View, attrs: AttributeSet?) {
        ivCamera = v.findViewById(R.id.ivCamera)
        ivPhoto = v.findViewById(R.id.ivPhoto)
        etMessage = v.findViewById(R.id.etMessage)
        ivEmoji = v.findViewById(R.id.ivEmoji)
        ivSendMessage = v.findViewById(R.id.ivSendMessage)
        ivGift = v.findViewById(R.id.ivGift)

        etMessage.privateImeOptions

        etMessage.addTextChangedListener(this)
        etMessage.setOnClickListener(this)
        ivEmoji.setOnClickListener(this)
        ivSendMessage.setOnClickListener(this)

        // Detect a display cutout
        ViewCompat.setOnApplyWindowInsetsListener(this) { _, insets ->
            mIsCutout = insets.displayCutout != null
            Logger.d("InputMessageView -> setOnApplyWindowInsetsListener -> mIsCutout: $mIsCutout")
            insets
        }

        ivGift.setOnClickListener(this)

        // The popup is anchored to the root view and is later sized to the measured keyboard
        // height.
        puEmojiPopup =
            EmojiconsPopup(rootView, context, true, "#495C66", "#DCE1E2", "#E6EBEF")
        puEmojiPopup.setOnEmojiconClickedListener { emojicon ->
            if (emojicon == null) return@setOnEmojiconClickedListener

            // A negative start means the field has no cursor, so the emoji is appended; otherwise
            // min and max handle a reversed selection, for example start 5 and end 2 replaces
            // characters 2 to 5, and equal values insert at the cursor.
            val start: Int = etMessage.selectionStart
            val end: Int = etMessage.selectionEnd
            if (start < 0) {
                etMessage.append(emojicon.emoji)
            } else {
                etMessage.text.replace(
                    Math.min(start, end),
                    Math.max(start, end),
                    emojicon.emoji,
                    0,
                    emojicon.emoji.length
                )
            }
        }

        puEmojiPopup.setOnEmojiconBackspaceClickedListener {
            // Sends a single DEL key-down through the field, so the popup's backspace deletes the
            // same way a soft keyboard key would.
            val event = KeyEvent(
                0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL,
                0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD or KeyEvent.FLAG_KEEP_TOUCH_MODE
            )
            etMessage.dispatchKeyEvent(event)
        }
        addOnGlobalLayoutListener()
    }

    private var mOnTyping: ((Boolean) -> Unit)? = null
    fun setTypingListener(onTyping: (Boolean) -> Unit) {
        this.mOnTyping = onTyping
    }

    @SuppressLint("WrongConstant")
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.etMessage -> {
                if (puEmojiPopup.isShowing) puEmojiPopup.dismiss()
            }
            R.id.ivEmoji -> {
                if (puEmojiPopup.isShowing) {
                    puEmojiPopup.dismiss()
                } else {
                    // With the keyboard closed its height is unknown, so the field is focused, the
                    // keyboard requested, and the popup deferred.
                    if (mIsKeyboardOpened) {
                        puEmojiPopup.showAtBottom()
                    } else {
                        etMessage.isFocusableInTouchMode = true
                        etMessage.requestFocus()
                        val imm =
                            etMessage.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.showSoftInput(etMessage, InputMethodManager.SHOW_IMPLICIT)
                        // The keyboard is not yet detected here, so this only sets the pending
                        // flag.
                        showEmojiconsPopupAtBottomPending()
                    }
                }
            }
            R.id.ivSendMessage -> {
                val message = etMessage.text?.toString()
                // Null or empty text sends nothing and leaves the field as it is.
                if (message.isNullOrEmpty()) return
                mOnSend?.invoke(message)
                // The watcher is removed while clearing, so the cleared text does not report
                // typing as true or restart the typing timer.
                etMessage.removeTextChangedListener(this)
                etMessage.setText("")
                etMessage.addTextChangedListener(this)
            }
            R.id.ivGift -> if (v != null) mOnGiftClick?.invoke(v)
        }
    }

    /**
     * Screen height in pixels, taken from the default display's metrics on API 17 and above, and
     * from the top-level view's height before that.
     */
    private val screenHeight: Int
        get() {
            return if (Build.VERSION.SDK_INT >= 17) {
                val metrics = DisplayMetrics()
                (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
                    .getMetrics(metrics)
                metrics.heightPixels
            } else {
                rootView.rootView.height
            }
        }

    private var mOnKeyboardOpened: ((Int) -> Unit)? = null
    private var mOnKeyboardClosed: (() -> Unit)? = null
    fun setKeyboardListener(
        onKeyboardOpened: (Int) -> Unit,
        onKeyboardClosed: () -> Unit
    ) {
        this.mOnKeyboardOpened = onKeyboardOpened
        this.mOnKeyboardClosed = onKeyboardClosed
    }

    override fun onGlobalLayout() {
        val r = Rect()
        rootView.getWindowVisibleDisplayFrame(r)
        // Hidden height equals screen height minus visible frame height; for example a 2000 px
        // screen with frame top 60 and bottom 1200 gives 2000 - 1140 = 860, then 800 after a 60 px
        // status bar.
        var keyboardHeight = screenHeight - (r.bottom - r.top)

        // Skip the status bar subtraction when a display cutout is present
        if (!mIsCutout) {
            val resourceId =
                context.resources.getIdentifier("status_bar_height", "dimen", "android")
            // Subtract status bar height from the required height
            if (resourceId > 0) {
                keyboardHeight -= context.resources.getDimensionPixelSize(resourceId)
            }
        }

        // A remaining difference of 100 px or less counts as keyboard closed.
        if (keyboardHeight > 100) {
            // Keyboard open
            onKeyboardOpen(keyboardHeight)
            // Resized on every open pass, so the popup follows changes in keyboard height even
            // when onKeyboardOpen returns early.
            puEmojiPopup.setSize(LinearLayout.LayoutParams.MATCH_PARENT, keyboardHeight)
            // onKeyboardOpen has already set the flag, so this call shows the popup directly.
            if (mIsOpenEmojiconsPopupPending) {
                showEmojiconsPopupAtBottomPending()
                mIsOpenEmojiconsPopupPending = false
            }
        } else {
            // Keyboard closed
            onKeyboardClose()
        }
    }

    private fun hasNavBar(resources: Resources): Boolean {
        val id =
            resources.getIdentifier("config_showNavigationBar", "bool", "android")
        return id > 0 && resources.getBoolean(id)
    }

    private fun onKeyboardOpen(keyboardHeight: Int) {
        // Layout passes repeat while the keyboard stays up, and this guard keeps the callback from
        // repeating.
        if (mIsKeyboardOpened) return

        Logger.d("InputMessageView -> onKeyboardOpen")
        mIsKeyboardOpened = true
        mOnKeyboardOpened?.invoke(keyboardHeight)
    }

    private fun onKeyboardClose() {
        if (!mIsKeyboardOpened) return

        Logger.d("InputMessageView -> onKeyboardClose")
        mIsKeyboardOpened = false
        // The popup sits in the keyboard's area, so it is dismissed when the keyboard goes away.
        puEmojiPopup.dismiss()
        mOnKeyboardClosed?.invoke()
    }

    private fun addOnGlobalLayoutListener() {
        rootView.viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    private fun removeOnGlobalLayoutListener() {
        rootView.viewTreeObserver.removeOnGlobalLayoutListener(this)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Removing first keeps this listener from being added twice to one observer, since
        // onCreateView also registers it.
        removeOnGlobalLayoutListener()
        addOnGlobalLayoutListener()
    }

    override fun onDetachedFromWindow() {
        // Unregistered before detaching so layout passes stop reaching a view that has left the
        // window.
        removeOnGlobalLayoutListener()
        super.onDetachedFromWindow()
    }

    private fun showEmojiconsPopupAtBottomPending() {
        if (mIsKeyboardOpened) {
            puEmojiPopup.showAtBottom()
        } else {
            mIsOpenEmojiconsPopupPending = true
        }
    }

    /**
     * onResult runs only if requestFocus succeeds, and is true only when the input method reports
     * RESULT_SHOWN.
     */
    fun focus(onResult: (Boolean) -> Unit) {
        etMessage.isFocusable = true
        if (etMessage.requestFocus()) {
            val imm =
                etMessage.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(
                etMessage,
                InputMethodManager.SHOW_IMPLICIT,
                SoftInputResultReceiver { resultCode, _ ->
                    onResult.invoke(resultCode == InputMethodManager.RESULT_SHOWN)
                })
        }
    }

    fun unfocus(onResult: (Boolean) -> Unit) {
        // Does nothing and never calls onResult when the keyboard is not tracked as open.
        if (!mIsKeyboardOpened) return

        val imm =
            etMessage.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(
            etMessage.windowToken,
            0,
            SoftInputResultReceiver { resultCode, _ ->
                onResult.invoke(resultCode == InputMethodManager.RESULT_HIDDEN)
            }
        )
    }


    override fun afterTextChanged(s: Editable?) {}

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Typing is reported only when a listener is set, so no timer messages are posted without
        // one.
        if (mOnTyping != null) {
            mOnTyping?.invoke(true)
            mTypingHandler.removeCallbacksAndMessages(null)
            mTypingHandler.sendEmptyMessageDelayed(0, DELAY_TYPING_MILLIS)
        }
    }

    private var mOnSend: ((String) -> Unit)? = null
    fun onSendClick(onSend: ((String) -> Unit)) {
        mOnSend = onSend
    }

    private var mOnGiftClick: ((View) -> Unit)? = null
    fun onGiftClick(onClick: (View) -> Unit) {
        mOnGiftClick = onClick
    }

    fun setGiftVisibility(visibility: () -> Int) {
        // The lambda is called once, right away, and its result is applied as the gift button's
        // visibility.
        ivGift.visibility = visibility.invoke()
    }

    /**
     * Passes each result code and bundle from the input method manager on to the supplied lambda.
     */
    class SoftInputResultReceiver(val mOnResult: ((Int, Bundle?) -> Unit)) :
        ResultReceiver(null) {
        override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
            mOnResult.invoke(resultCode, resultData)
        }
    }
}
