/*
 * Builds a reusable dialog shell. onCreate loads a shared base layout, inflates the subclass's
 * getLayout() view into its content area, makes the window background transparent, turns off
 * cancelling and then calls initView. The button setters attach a listener and a label to one of
 * three action buttons. After each one, a visibility pass shows only the buttons that have
 * listeners. These setters look up views in the content set by onCreate, so they take effect only
 * after it has run, for example from initView.
 */
package com.pririlin.moco360.base.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.core.content.ContextCompat
import com.pririlin.moco360.R

abstract class BaseDialog(context: Context) : AppCompatDialog(context) {
    protected abstract fun getLayout(): Int

    protected abstract fun initView()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_base)
        // Subclasses may override getMainBackground. A null return leaves this container with no
        // background.
        findViewById<LinearLayout>(R.id.lnMainContent)?.background = getMainBackground()
        (findViewById<LinearLayout>(R.id.lnContent) as LinearLayout).addView(
            layoutInflater.inflate(
                getLayout(),
                null,
                false
            )
        )
        // Runs after the content is set. Subclasses can override setWindowBackground to keep or
        // change the window frame.
        setWindowBackground()
        // Back presses and outside touches will not dismiss the dialog, so it must be closed from
        // code.
        setCancelable(false)
        // Runs last, so both the base views and the subclass's inflated views can already be
        // looked up here.
        initView()
    }

    open fun getMainBackground(): Drawable? {
        return ContextCompat.getDrawable(context,
            R.drawable.shape_dialog_white_bg_rounded_corner
        )
    }

    open fun setWindowBackground() {
        try {
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        } catch (ignored: Exception) {
        }
    }

    fun setPositiveButton(listener: View.OnClickListener? = null, resId: Int = R.string.lb_yes) {
        val view = findViewById<Button>(R.id.btnPositive)
        registerListener(view, listener, resId)
    }

    fun setNegativeButton(listener: View.OnClickListener? = null, resId: Int = R.string.lb_no) {
        val view = findViewById<Button>(R.id.btnNegative)
        registerListener(view, listener, resId)
    }

    /**
     * The size is in scaled pixels (sp). Nothing happens if the button is not in the layout.
     */
    fun setNegativeButtonTextSize(textSize: Float) {
        findViewById<Button>(R.id.btnNegative)?.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)
    }

    fun setPositiveButtonTextSize(textSize: Float) {
        findViewById<Button>(R.id.btnPositive)?.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)
    }

    fun setMoreOptionButton(
        listener: View.OnClickListener? = null,
        resId: Int = R.string.lb_more_options
    ) {
        val view = findViewById<Button>(R.id.btnMoreOptions)
        registerListener(view, listener, resId)
    }

    private fun registerListener(
        tv: TextView?,
        listener: View.OnClickListener? = null,
        resId: Int = R.string.lb_yes
    ) {
        // A null listener leaves the button unchanged, so calling a setter with its defaults keeps
        // the button hidden.
        if (listener == null) return

        tv?.setOnClickListener(listener)
        tv?.text = context.getString(resId)
        // Rerun the visibility pass on every registration, since one new listener can reveal both
        // the action row and the divider.
        updateActionViews()
    }

    // Shows only the action buttons that have a click listener registered
    private fun updateActionViews() {
        val existsPositiveButton = findViewById<Button>(R.id.btnPositive)?.hasOnClickListeners() ?: false
        val existsNegativeButton = findViewById<Button>(R.id.btnNegative)?.hasOnClickListeners() ?: false
        val existsMoreOption = findViewById<Button>(R.id.btnMoreOptions)?.hasOnClickListeners() ?: false

        // Example: with only a negative listener, the row and the negative button show, while the
        // divider and the positive button stay hidden. The more-options row is decided separately.
        findViewById<LinearLayout>(R.id.lnActions)?.visibility = if (existsPositiveButton || existsNegativeButton) View.VISIBLE else View.GONE
        findViewById<View>(R.id.vDividerBetweenActions)?.visibility = if (existsPositiveButton && existsNegativeButton) View.VISIBLE else View.GONE
        findViewById<Button>(R.id.btnPositive)?.visibility = if (existsPositiveButton) View.VISIBLE else View.GONE
        findViewById<Button>(R.id.btnNegative)?.visibility = if (existsNegativeButton) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.lnMoreActions)?.visibility = if (existsMoreOption) View.VISIBLE else View.GONE
    }
}
