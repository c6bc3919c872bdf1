/*
 * Shows one private chat inside a store-capable base activity, picking the participant from the
 * launching intent. startActivity puts the id in the intent, and onCreate reads it to add a
 * PrivateChatFragment to the container. When a later intent asks for a different participant, the
 * fragment is swapped and that intent is kept. Purchase callbacks go straight to the base class.
 */
package com.pririlin.moco360.main.friend.view

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.pririlin.moco360.R
import com.pririlin.moco360.analytic.AnalyticPayload
import com.pririlin.moco360.base.model.MessageUtils
import com.pririlin.moco360.store.model.OneTimeProductModel
import com.pririlin.moco360.store.model.SubscriptionProductModel
import com.pririlin.moco360.store.view.InAppProductBaseActivity
import com.pririlin.moco360.store.viewmodel.InAppProductViewModel

class PrivateChatActivity : InAppProductBaseActivity<InAppProductViewModel>(
    InAppProductViewModel::class.java),
    PrivateChatFragment.OnFragmentInteractionListener {

    companion object {
        const val PARTICIPANT_ID = "PARTICIPANT_ID"
        fun startActivity(context: Context, participantId:Long) {
            val intent = Intent(context, PrivateChatActivity::class.java)
            intent.putExtra(PARTICIPANT_ID, participantId)
            context.startActivity(intent)
        }
    }

    override fun getLayout(): Int {
        return R.layout.activity_private_chat
    }

    override fun getScreenName(): String {
        return "Private chat detail"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getIntentData()
    }

    /**
     * Finishes without calling super, so Back closes the screen instead of first popping any
     * fragment back stack.
     */
    override fun onBackPressed() {
        finish()
    }

    /**
     * If the intent lacks the extra, no fragment is added and the container stays empty.
     */
    private fun getIntentData() {
        intent?.let {
            if (intent.hasExtra(PARTICIPANT_ID)) {
                val participantId = it.getLongExtra(PARTICIPANT_ID, 0L)
                // The 0L default and this check send any non-positive id, such as 0 or -5, to the
                // failure branch, which shows a toast and closes.
                if (participantId > 0L) {
                    val fragment = PrivateChatFragment.create(participantId)
                    addFragment(R.id.flContainer, fragment)
                } else {
                    MessageUtils.showToast(this, getString(R.string.msg_getting_data_from_server_failed))
                    finish()
                }
            }
        }

    }

    private fun replaceFragment(participantId: Long) {
        val fragment = PrivateChatFragment.create(participantId)
        // Not added to the back stack, so Back closes the activity instead of returning to the
        // previous participant's chat. The chat on top is of the same class, so that check is off.
        replaceFragment(R.id.flContainer, fragment, isAddedToBackStack = false, isCheckingExisting = false)
    }

    override fun onBuyProduct(product: OneTimeProductModel, payload: AnalyticPayload?) {
        super.onBuyProduct(product, payload)
    }

    override fun onBuyProduct(product: SubscriptionProductModel, payload: AnalyticPayload?) {
        super.onBuyProduct(product, payload)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val oldIntent = getIntent()
        // Only swap the chat when a different participant is requested
        if (oldIntent != null && oldIntent.hasExtra(PARTICIPANT_ID) && intent != null && intent.hasExtra(PARTICIPANT_ID)) {
            val oldParticipantId = oldIntent.getLongExtra(PARTICIPANT_ID, 0L)
            val participantId = intent.getLongExtra(PARTICIPANT_ID, 0L)
            // With old id 5, a new intent carrying 5 does nothing, while one carrying 7 replaces
            // the chat.
            if (oldParticipantId != participantId) {
                replaceFragment(participantId)
                // Storing the new intent makes the next comparison use 7 rather than the id that
                // first launched the screen.
                setIntent(intent)
            }
        }
    }
}
