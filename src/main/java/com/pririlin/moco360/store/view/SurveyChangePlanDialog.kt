/*
 * Shows a dialog with a transparent window that loads mUrl in a WebView, with JavaScript and DOM
 * storage turned on. The page opens scaled to fit the screen width and can be pinch-zoomed.
 * Tapping the cancel icon or pressing back closes the dialog.
 */
package com.pririlin.moco360.store.view

import android.content.Context
import android.os.Bundle
import android.view.Window
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView

import androidx.appcompat.app.AppCompatDialog

import com.pririlin.moco360.R
import com.pririlin.moco360.extention.makeTransparentWindow

class SurveyChangePlanDialog(context : Context, private val mUrl : String)
    : AppCompatDialog(context) {


    //=========================================== OVERRIDE ===================================================================================

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setContentView, because window features cannot be requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_survey_change_plan)
        makeTransparentWindow()
        setCancelable(true)
        initView()
    }

    //=========================================== PRIVATE ===================================================================================
    private fun initView(){
        findViewById<WebView>(R.id.wvSurveyChangePlan)?.apply {
            // With a WebViewClient set, links open inside this WebView and are not handed to an
            // outside browser.
            webViewClient = WebViewClient()
            settings.javaScriptEnabled = true
            // Together with loadWithOverviewMode, this makes the page honour its viewport tag and
            // open zoomed out to fit the width.
            settings.useWideViewPort = true
            settings.loadWithOverviewMode = true
            settings.builtInZoomControls = true
            settings.domStorageEnabled = true
            // Pinch zoom stays enabled, but the on-screen zoom buttons are hidden.
            settings.displayZoomControls = false
            loadUrl(mUrl)
        }
        findViewById<ImageView>(R.id.ivCancel)?.setOnClickListener {
            dismiss()
        }
    }



}
