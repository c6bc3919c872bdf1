/*
 * Cancelable, title-less dialog introducing a store feature; its discover button closes the dialog
 * and then hands the click to the caller's callback, while the cancel icon only closes it.
 */
package com.pririlin.moco360.store.view

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ImageView

import androidx.appcompat.app.AppCompatDialog

import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.ImageUtils
import com.pririlin.moco360.base.view.DebounceButton
import com.pririlin.moco360.extention.makeTransparentWindow

class IntroducePropertyDialog(context: Context, private val mOnDiscoverInStore: (View?) -> Unit) :
    AppCompatDialog(context), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setContentView, since window features cannot be requested once content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_introduce_property)
        makeTransparentWindow()
        this.setCancelable(true)
        initView()
    }

    override fun onClick(v: View?) {
        // A null view or any other id matches no branch, so the click is ignored.
        when (v?.id) {
            R.id.btnDiscoverInStore -> {
                dismiss()
                mOnDiscoverInStore.invoke(v)
            }
            R.id.ivCancel -> dismiss()
        }
    }

    private fun initView() {
        ImageUtils.loadImage(
            findViewById<ImageView>(R.id.ivBackground),
            R.drawable.ic_introduce_property_bg
        )

        // The safe call skips wiring when the layout has no such view instead of throwing.
        findViewById<DebounceButton>(R.id.btnDiscoverInStore)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.ivCancel)?.setOnClickListener(this)
    }

}
