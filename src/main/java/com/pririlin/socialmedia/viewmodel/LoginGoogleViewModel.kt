/*
 * Wraps the Play services sign-in flow in LoginViewModel's observable values. onCreate builds a
 * client that requests an ID token and the email, and signIn launches that client's intent under
 * RC_SIGN_IN. onActivityResult turns the returned intent into one of userAccount, exception or
 * isCancel. The client is held per view model, so onCreate must run again for each new activity.
 */
package com.pririlin.socialmedia.viewmodel

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.pririlin.moco360.R
import com.pririlin.socialmedia.model.LoginType
import com.pririlin.socialmedia.model.UserAccount

/**
 * Google Sign-In: the account's ID token (issued for the backend's client id) and the Google
 * user id become a GOOGLE UserAccount. onCreate must run before signIn or signOut.
 */
class LoginGoogleViewModel : LoginViewModel() {

    /**
     * Null until onCreate runs; until then, signIn reports an exception instead of starting.
     */
    private var mGoogleSignInClient: GoogleSignInClient? = null

    fun onCreate(activity: FragmentActivity) {
        val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(activity.getString(R.string.google_sign_in_server_client_id))
            .requestEmail()
            .build()
        mGoogleSignInClient = GoogleSignIn.getClient(activity, options)
    }

    override fun signIn(activity: Activity) {
        val client = mGoogleSignInClient
        if (client == null) {
            exception.value = IllegalStateException("Google sign-in client is not created")
            return
        }
        activity.startActivityForResult(client.signInIntent, RC_SIGN_IN)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results for any other request code do not belong to this flow and are ignored.
        if (requestCode != RC_SIGN_IN) return
        try {
            val account = GoogleSignIn.getSignedInAccountFromIntent(data)
                .getResult(ApiException::class.java)
            val idToken = account?.idToken
            // A missing account or an empty token counts as a failure, because the token is what
            // the backend verifies.
            if (account == null || idToken.isNullOrEmpty()) {
                exception.value = Exception("Google sign-in returned no ID token")
            } else {
                userAccount.value = UserAccount(LoginType.GOOGLE, idToken, account.id)
            }
        } catch (e: ApiException) {
            // A closed sign-in screen also arrives as an ApiException; it counts as a cancel.
            if (resultCode == Activity.RESULT_CANCELED) {
                isCancel.value = true
            } else {
                exception.value = e
            }
        } catch (e: Exception) {
            exception.value = e
        }
    }

    override fun signOut() {
        // Does nothing if onCreate has not run.
        mGoogleSignInClient?.signOut()
    }

    companion object {
        /**
         * The request code that signIn starts with and onActivityResult matches on.
         */
        private const val RC_SIGN_IN = 9001
    }
}
