/*
 * Shows a URL in a WebView under an optional title, and is launched through the companion
 * `startActivity`, which packs the URL, title, screen name and params as extras. `onCreate` reads
 * these extras into fields and then configures the view. When the URL starts with the game-survey
 * prefix, three user fields from the params bundle are kept. Leaving the screen with the back
 * action then sends a "survey_lander_closed" analytic event with them.
 */
package com.pririlin.moco360.base.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.pririlin.moco360.R
import com.pririlin.moco360.analytic.GameSurveyAnalytic

class WebViewActivity : BaseActivity() {

    private var mUrl: String = ""
    private var mTitle: String = ""
    /**
     * Stays null when no screen-name extra was sent; it becomes "" if the extra exists but holds
     * null.
     */
    private var mScreenName: String? = null
    private var mParams: Bundle? = null

    private val getMIsGameSurvey: Boolean
        get() {
            // Plain prefix match on the loaded URL, so any path or query after the prefix still
            // counts as a survey.
            return mUrl.startsWith("https://api.example/app/game-survey")
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        // Must run before `initView`, which loads `mUrl` and shows `mTitle`.
        getDataFromIntent()
        initView()
    }

    override fun getScreenName(): String? {
        return mScreenName
    }

    private fun getDataFromIntent() {
        intent?.let {
            if (it.hasExtra(INTENT_URL)) {
                mUrl = it.getStringExtra(INTENT_URL) ?: ""
            }

            if (it.hasExtra(INTENT_TITLE)) {
                mTitle = it.getStringExtra(INTENT_TITLE) ?: ""
            }

            if (it.hasExtra(INTENT_SCREEN_NAME)) {
                mScreenName = it.getStringExtra(INTENT_SCREEN_NAME) ?: ""
            }

            // The URL extra is read above, so the survey check sees the final URL. Only userId,
            // user_gender and user_level are copied; a key missing from the bundle is stored as
            // null.
            if (getMIsGameSurvey && it.hasExtra(INTENT_PARAMS)) {
                val bundle = it.getBundleExtra(INTENT_PARAMS)
                if (bundle != null) {
                    mParams = Bundle().apply {
                        putString("userId", bundle.getString("userId"))
                        putString("user_gender", bundle.getString("user_gender"))
                        putString("user_level", bundle.getString("user_level"))
                    }
                }
            }
        }
    }

    private fun initView() {
        initToolbarView()
        // find view
        val tvPageTitle = findViewById<TextView>(R.id.tvPageTitle)
        val wvWebView = findViewById<WebView>(R.id.wvWebView)

        // bind view
        tvPageTitle?.apply {
            // An empty title hides the title view instead of showing a blank header.
            visibility = if (TextUtils.isEmpty(mTitle)) View.GONE else View.VISIBLE
            text = mTitle
        }

        // Handle web view to load url
        wvWebView?.apply {
            // A plain `WebViewClient` keeps link navigation inside this WebView rather than
            // handing it to another app.
            webViewClient = WebViewClient()
            settings.javaScriptEnabled = true
            settings.useWideViewPort = true
            settings.loadWithOverviewMode = true
            settings.builtInZoomControls = true
            settings.domStorageEnabled = true
            settings.displayZoomControls = false
            loadUrl(mUrl)
        }
    }

    override fun onBackClick(v: View) {
        // Routing the toolbar back button through `onBackPressed` makes it send the survey event
        // too.
        onBackPressed()
    }

    override fun onBackPressed() {
        // The event is tracked before the activity finishes, and only when survey params were
        // captured.
        if (getMIsGameSurvey && mParams != null) {
            GameSurveyAnalytic.trackGameSurvey(
                "survey_lander_closed", mParams!!
            )
        }
        super.onBackPressed()
    }

    companion object {

        private const val INTENT_URL = "INTENT_URL"
        private const val INTENT_TITLE = "INTENT_TITLE"
        private const val INTENT_SCREEN_NAME = "INTENT_SCREEN_NAME"
        private const val INTENT_PARAMS = "INTENT_PARAMS"

        fun startActivity(
            context: Context,
            url: String,
            title: String,
            screenName: String?,
            params: Bundle? = null
        ) {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra(INTENT_URL, url)
            intent.putExtra(INTENT_TITLE, title)
            // Null screen names and params are left out, so the `hasExtra` checks in
            // `getDataFromIntent` skip them.
            screenName?.let { intent.putExtra(INTENT_SCREEN_NAME, screenName) }
            params?.let { intent.putExtra(INTENT_PARAMS, params) }
            context.startActivity(intent)
        }
    }
}
