/*
 * Opened from a notification, this activity has no screen of its own: it forwards the
 * NOTIFICATION_TYPE extra to MainActivity, unless a video chat is in progress. It then finishes in
 * every case.
 */
package com.pririlin.moco360.base.view

import android.content.Intent
import android.os.Bundle
import com.pririlin.moco360.R
import com.pririlin.moco360.base.viewmodel.NavigationNotificationViewModel
import com.pririlin.moco360.main.view.MainActivity

class NavigationNotificationActivity : BaseViewModelActivity<NavigationNotificationViewModel>(
    NavigationNotificationViewModel::class.java
) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_navigation_notification)

        // While the user is in a video chat, the notification tap is dropped so the call screen
        // stays in front.
        if (!mViewModel.appSharedPref.isInVideoChat) {
            intent?.run {
                if (hasExtra("NOTIFICATION_TYPE")) {
                    val notificationType = getStringExtra("NOTIFICATION_TYPE")
                    // An extra that is present but not a String gives null here and is ignored.
                    if (notificationType != null) {
                        startActivity(
                            Intent().apply {
                                // CLEAR_TOP reuses a running MainActivity and removes activities
                                // above it; NEW_TASK allows starting from the application context.
                                flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                                        Intent.FLAG_ACTIVITY_CLEAR_TOP
                                setClass(applicationContext, MainActivity::class.java)
                                putExtra("NOTIFICATION_TYPE", notificationType)
                            }
                        )
                    }
                }
            }
        }

        // Reached on every path, so this activity never stays on the back stack.
        finish()
    }

    /**
     * Null screen name: this screen is not reported by name.
     */
    override fun getScreenName(): String? = null
}
