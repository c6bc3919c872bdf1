/*
 * Shows a full-screen, transparent, cancelable intro dialog that closes when its OK button is
 * tapped.
 */
package com.pririlin.moco360.main.friend.view

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import com.pririlin.moco360.R
import com.pririlin.moco360.extention.makeTransparentWindow

class ChatIntroDialog : AppCompatDialog {
    constructor(context: Context) : super(context)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_chat_intro)
        makeTransparentWindow()
        // Stretches the window over the whole screen after the transparent background is set.
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        setCancelable(true)

        // Null if the layout has no btnOk, and then only back or cancel closes the dialog.
        val okBtn = findViewById<TextView>(R.id.btnOk)
        okBtn?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dismiss()
            }
        })
    }
}
