/*
 * signIn initializes the Twitter kit and authorizes through a lazily made TwitterAuthClient, whose
 * callback sets userAccount or exception. onActivityResult hands the activity result to that same
 * client, which is what lets the callback run. A cancelled result is reported as isCancel before
 * the client ever sees it. signOut clears the kit's active session.
 */
package com.pririlin.socialmedia.viewmodel

import android.app.Activity
import android.content.Intent
import com.pririlin.socialmedia.model.LoginType
import com.pririlin.socialmedia.model.UserAccount
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.Twitter
import com.twitter.sdk.android.core.TwitterCore
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.TwitterSession
import com.twitter.sdk.android.core.identity.TwitterAuthClient

/**
 * Twitter sign-in: the session's OAuth token and the Twitter user id become a TWITTER
 * UserAccount. signOut needs Twitter initialized first (SocialMediaLoginManager does it).
 */
class LoginTwitterViewModel : LoginViewModel() {

    /**
     * There is one client per view model, so the client that authorizes is also the one that
     * receives the activity result.
     */
    private val mAuthClient: TwitterAuthClient by lazy { TwitterAuthClient() }

    override fun signIn(activity: Activity) {
        // The lazy client is first created on the next line, after this initialization.
        Twitter.initialize(activity)
        mAuthClient.authorize(activity, object : Callback<TwitterSession>() {
            override fun success(result: Result<TwitterSession>) {
                val session = result.data
                userAccount.value =
                    UserAccount(LoginType.TWITTER, session.authToken.token, session.userId.toString())
            }

            override fun failure(e: TwitterException) {
                exception.value = e
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A closed Twitter screen is a cancel, not a failure.
        if (requestCode == mAuthClient.requestCode && resultCode == Activity.RESULT_CANCELED) {
            isCancel.value = true
        } else {
            // Every other result, including those for other request codes, is passed to the
            // client.
            mAuthClient.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun signOut() {
        TwitterCore.getInstance().sessionManager.clearActiveSession()
    }
}
