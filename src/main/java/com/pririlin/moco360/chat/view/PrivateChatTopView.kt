/*
 * Renders the header bar of a private chat: back, avatar, name, online status, a call button and a
 * more-actions button. Callers register lambdas through the on...Click setters and a hide-list
 * supplier, and the view stores them. One onClick dispatches by view id, covering both the header
 * taps and the taps on the bottom-sheet buttons. Tapping more builds an AppBottomSheetDialog only
 * when none is showing, hiding the entries the supplier names. The dismiss listener clears the
 * stored dialog so the next tap builds a new one.
 */
package com.pririlin.moco360.chat.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.ImageUtils
import com.pririlin.moco360.base.view.AppBottomSheetDialog
import com.pririlin.moco360.base.view.BaseView

class PrivateChatTopView : BaseView, View.OnClickListener {

    /**
     * These are the menu entries the hide-list supplier can remove; each one hides its button
     * together with its matching divider.
     */
    enum class Action {
        GO_TO_PROFILE,
        REPORT,
        UNFRIEND,
        BLOCK
    }

    private lateinit var ivBack: ImageView
    private lateinit var ivAvatar: ImageView
    private lateinit var tvName: TextView
    private lateinit var tvStatus: TextView

    private lateinit var ivCall: ImageView
    private lateinit var ivMoreAction: ImageView

    /**
     * Each handler is optional; while one is null, the matching tap does nothing beyond any sheet
     * dismissal.
     */
    private var mGoBackClick: ((View) -> Unit)? = null
    private var mCallClick: ((View) -> Unit)? = null
    private var mGoToProfileClick: ((View) -> Unit)? = null
    private var mReportClick: ((View) -> Unit)? = null
    private var mUnfriendClick: ((View) -> Unit)? = null
    private var mBlockClick: ((View) -> Unit)? = null

    /**
     * This is queried every time a sheet is built, so a changed list takes effect the next time
     * the sheet opens.
     */
    private var mOnGetHideActionList: (() -> List<Action>?)? = null

    /**
     * This is non-null only while a sheet built by showMoreActionView is alive; its dismiss
     * listener resets it to null.
     */
    private var mAppBottomSheetDialog: AppBottomSheetDialog? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun getLayout() = R.layout.view_private_chat_top

    override fun getRoot(): ViewGroup {
        return this
    }

    /**
     * The fields are lateinit, so calling any update or visibility method before this runs throws
     * UninitializedPropertyAccessException.
     */
    override fun onCreateView(v: View, attrs: AttributeSet?) {
        ivBack = v.findViewById(R.id.ivBack)
        ivAvatar = v.findViewById(R.id.ivAvatar)
        tvName = v.findViewById(R.id.tvName)
        tvStatus = v.findViewById(R.id.tvStatus)
        ivCall = v.findViewById(R.id.ivCall)
        ivMoreAction = v.findViewById(R.id.ivMoreAction)

        ivBack.setOnClickListener(this)
        ivAvatar.setOnClickListener(this)
        ivCall.setOnClickListener(this)
        ivMoreAction.setOnClickListener(this)
    }

    /**
     * The bottom-sheet buttons are registered with this same listener, so their ids arrive here
     * too, and each one dismisses the sheet before calling its handler. The avatar tap and the
     * sheet's profile button share mGoToProfileClick.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> {
                mGoBackClick?.invoke(v)
            }
            R.id.ivAvatar -> {
                mGoToProfileClick?.invoke(v)
            }
            R.id.ivCall -> {
                mCallClick?.invoke(v)
            }
            R.id.ivMoreAction -> {
                showMoreActionView()
            }
            R.id.btnGoToProfile -> {
                dismissMoreActionView()
                mGoToProfileClick?.invoke(v)
            }
            R.id.btnReport -> {
                dismissMoreActionView()
                mReportClick?.invoke(v)
            }
            R.id.btnUnfriend -> {
                dismissMoreActionView()
                mUnfriendClick?.invoke(v)
            }
            R.id.btnBlock -> {
                dismissMoreActionView()
                mBlockClick?.invoke(v)
            }
            R.id.btnCancel -> {
                dismissMoreActionView()
            }
        }
    }

    /**
     * Both lambdas are evaluated once, immediately; nothing is kept for a later refresh.
     */
    fun updateParticipantUserInfo(avatar: () -> String, name: () -> String) {
        ImageUtils.loadCircleImage(ivAvatar, avatar())
        tvName.text = name()
    }

    fun updateParticipantLastOnline(lastOnline: () -> String, isOnline: () -> Boolean) {
        tvStatus.text = lastOnline()
        // When the user is online the text takes the primary colour; otherwise it uses a fixed
        // grey.
        tvStatus.setTextColor(
            when (isOnline()) {
                true -> ContextCompat.getColor(tvStatus.context, R.color.colorPrimary)
                else -> Color.parseColor("#999999")
            }
        )
    }

    fun onBackClick(onClick: (View) -> Unit) {
        mGoBackClick = onClick
    }

    fun onCallClick(onClick: (View) -> Unit) {
        mCallClick = onClick
    }

    fun onGotoProfileClick(onClick: (View) -> Unit) {
        mGoToProfileClick = onClick
    }

    fun onReportClick(onClick: (View) -> Unit) {
        mReportClick = onClick
    }

    fun onUnfriendClick(onClick: (View) -> Unit) {
        mUnfriendClick = onClick
    }

    fun onBlockClick(onClick: (View) -> Unit) {
        mBlockClick = onClick
    }

    fun onGetHideActionList(onGetHideActionList: () -> List<Action>?) {
        mOnGetHideActionList = onGetHideActionList
    }

    /**
     * This expects a View visibility constant such as View.GONE, read once when the method is
     * called.
     */
    fun setCallViewVisibility(visibility: () -> Int) {
        ivCall.visibility = visibility()
    }

    fun setMoreActionVisibility(visibility: () -> Int) {
        ivMoreAction.visibility = visibility()
    }

    private fun dismissMoreActionView() {
        mAppBottomSheetDialog?.dismiss()
    }

    private fun showMoreActionView() {
        // isShowing is null when no dialog exists; if a sheet is already visible, the tap does
        // nothing, so sheets never stack.
        when (mAppBottomSheetDialog?.isShowing) {
            null, false -> {
                val builder = AppBottomSheetDialog.Builder(context)
                builder.setLayout(R.layout.view_private_chat_more_action)
                builder.setBackgroundColor(android.R.color.transparent)

                builder.addCallback(R.id.btnCancel, this)
                builder.addCallback(R.id.btnGoToProfile, this)
                builder.addCallback(R.id.btnReport, this)
                builder.addCallback(R.id.btnUnfriend, this)
                builder.addCallback(R.id.btnBlock, this)

                // If the supplier or its result is null, all four buttons stay visible.
                mOnGetHideActionList?.invoke()?.forEach {
                    when (it) {
                        Action.GO_TO_PROFILE -> {
                            builder.addHideView(R.id.btnGoToProfile)
                            builder.addHideView(R.id.vGoToProfileDivider)
                        }
                        Action.REPORT -> {
                            builder.addHideView(R.id.btnReport)
                            builder.addHideView(R.id.vReportDivider)
                        }
                        Action.UNFRIEND -> {
                            builder.addHideView(R.id.btnUnfriend)
                            builder.addHideView(R.id.vUnfriendDivider)
                        }
                        Action.BLOCK -> {
                            builder.addHideView(R.id.btnBlock)
                            builder.addHideView(R.id.vBlockDivider)
                        }
                    }
                }

                mAppBottomSheetDialog = builder.build()
                mAppBottomSheetDialog?.apply {
                    show()
                    // Clearing the reference on dismiss lets the next more-tap build a fresh sheet
                    // and query the hide list again.
                    setOnDismissListener {
                        mAppBottomSheetDialog = null
                    }
                }
            }
            else -> {}
        }
    }
}
