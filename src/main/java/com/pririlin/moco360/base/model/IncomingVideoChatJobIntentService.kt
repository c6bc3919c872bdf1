/*
 * Runs on JobIntentService's background thread to open the incoming video chat screen from a
 * notification intent. Work is dropped when the app reports an ongoing video chat, or when the
 * intent lacks NOTIFICATION_TYPE 6 and a positive NOTIFICATION_VIDEO_CHAT_ID. Otherwise the same
 * intent, retargeted, goes to IncomingVideoChatActivity.startActivity with its extras intact.
 */
package com.pririlin.moco360.base.model

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import com.pririlin.moco360.base.view.Moco360Application
import com.pririlin.moco360.main.discover.view.IncomingVideoChatActivity

class IncomingVideoChatJobIntentService : JobIntentService() {
    override fun onHandleWork(intent: Intent) {
        Logger.d("IncomingVideoChatJobIntentService is called")
        if (Moco360Application.app.isInVideoChat()) {
            Logger.d("The user is in the Video Chat")
            return
        }

        // An absent extra reads as -1 and is rejected by the same checks.
        if (!intent.hasExtra("NOTIFICATION_TYPE")
            || intent.getIntExtra("NOTIFICATION_TYPE", -1) != 6
            || !intent.hasExtra("NOTIFICATION_VIDEO_CHAT_ID")
            || intent.getLongExtra("NOTIFICATION_VIDEO_CHAT_ID", -1L) <= 0) return

        intent.setClass(this, IncomingVideoChatActivity::class.java)
        IncomingVideoChatActivity.startActivity(applicationContext, intent)
    }

    companion object {
        fun enqueueWork(context: Context, intent: Intent) {
            // All work for this service is queued under job id 1000, since JobIntentService
            // expects one fixed id per service class.
            enqueueWork(context, IncomingVideoChatJobIntentService::class.java, 1000, intent)
            Logger.d("IncomingVideoChatJobIntentService added new work")
        }
    }
}
