/*
 * Opens the conversation detail screen. The activity can be started from any context without
 * extras and shows its layout once the base view-model activity has been created.
 */
package com.pririlin.moco360.main.message.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.pririlin.moco360.R
import com.pririlin.moco360.base.view.BaseViewModelActivity
import com.pririlin.moco360.main.message.viewmodel.ConversationDetailViewModel

class ConversationDetailActivity :
    BaseViewModelActivity<ConversationDetailViewModel>(ConversationDetailViewModel::class.java) {

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, ConversationDetailActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set only after the base `onCreate`, so the base class finishes its setup
        // first.
        setContentView(R.layout.activity_conversation_detail)
    }

    override fun getScreenName(): String? {
        // Reports no screen name for this screen.
        return null;
    }


}
