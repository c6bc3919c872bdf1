/*
 * Runs a Facebook, Google or Twitter sign-in by starting that provider's login activity for a
 * result and passing the outcome to observers the caller supplies. Each sign-in call first fetches
 * a LoginViewModel scoped to the given activity or fragment and keeps it in mViewModel. It then
 * subscribes the three observers to that view model's cancel, exception and account LiveData. The
 * caller must forward its onActivityResult here, which reads the result extras under the companion
 * keys and posts exactly one outcome to that view model. Sign-out fetches each provider's view
 * model from the activity and only prints failures.
 */
package com.pririlin.socialmedia

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.pririlin.socialmedia.model.UserAccount
import com.pririlin.socialmedia.view.LoginFacebookActivity
import com.pririlin.socialmedia.view.LoginGoogleActivity
import com.pririlin.socialmedia.view.LoginTwitterActivity
import com.pririlin.socialmedia.viewmodel.LoginFacebookViewModel
import com.pririlin.socialmedia.viewmodel.LoginGoogleViewModel
import com.pririlin.socialmedia.viewmodel.LoginTwitterViewModel
import com.pririlin.socialmedia.viewmodel.LoginViewModel
import com.twitter.sdk.android.core.Twitter

class SocialMediaLoginManager {
    /**
     * All providers share the view model from the latest sign-in call, so each new sign-in changes
     * where onActivityResult posts. It stays null until the first sign-in, and results that arrive
     * before then are ignored.
     */
    private var mViewModel: LoginViewModel? = null
    fun signInFacebook(
        activity: FragmentActivity,
        isCancel: Observer<Boolean?>,
        ex: Observer<Exception?>,
        userAccount: Observer<UserAccount?>
    ) {
        setupViewModel(activity, isCancel, ex, userAccount)
        val intent = Intent(activity, LoginFacebookActivity::class.java)
        // The fixed request code lets onActivityResult pick out this result, and it reads the
        // IS_SUCCESS, EXCEPTION and DATA extras from the returned intent.
        activity.startActivityForResult(intent, SocialMediaLoginManager.LOGIN_REQUEST_CODE)
    }

    fun signInFacebook(
        fragment: Fragment,
        isCancel: Observer<Boolean?>,
        ex: Observer<Exception?>,
        userAccount: Observer<UserAccount?>
    ) {
        setupViewModel(fragment, isCancel, ex, userAccount)
        val intent = Intent(fragment.activity, LoginFacebookActivity::class.java)
        // Starting the activity from the fragment sends the result to the fragment's
        // onActivityResult, which must hand it on to this manager.
        fragment.startActivityForResult(intent, SocialMediaLoginManager.LOGIN_REQUEST_CODE)
    }

    fun signOutFacebook(activity: FragmentActivity) {
        try {
            // A failure is only printed, so signOut still goes on to the other providers.
            ViewModelProviders.of(activity).get(LoginFacebookViewModel::class.java).signOut()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun signInGoogle(
        activity: FragmentActivity,
        isCancel: Observer<Boolean?>,
        ex: Observer<Exception?>,
        userAccount: Observer<UserAccount?>
    ) {
        setupViewModel(activity, isCancel, ex, userAccount)
        val intent = Intent(activity, LoginGoogleActivity::class.java)
        activity.startActivityForResult(intent, SocialMediaLoginManager.LOGIN_REQUEST_CODE)
    }

    fun signInGoogle(
        fragment: Fragment,
        isCancel: Observer<Boolean?>,
        ex: Observer<Exception?>,
        userAccount: Observer<UserAccount?>
    ) {
        setupViewModel(fragment, isCancel, ex, userAccount)
        val intent = Intent(fragment.activity, LoginGoogleActivity::class.java)
        fragment.startActivityForResult(intent, SocialMediaLoginManager.LOGIN_REQUEST_CODE)
    }

    fun signOutGoogle(activity: FragmentActivity) {
        try {
            val loginGoogleViewModel = ViewModelProviders.of(activity).get(
                LoginGoogleViewModel::class.java
            )
            loginGoogleViewModel.onCreate(activity)
            loginGoogleViewModel.signOut()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun signInTwitter(
        activity: FragmentActivity,
        isCancel: Observer<Boolean?>,
        ex: Observer<Exception?>,
        userAccount: Observer<UserAccount?>
    ) {
        setupViewModel(activity, isCancel, ex, userAccount)
        val intent = Intent(activity, LoginTwitterActivity::class.java)
        activity.startActivityForResult(intent, SocialMediaLoginManager.LOGIN_REQUEST_CODE)
    }

    fun signInTwitter(
        fragment: Fragment,
        isCancel: Observer<Boolean?>,
        ex: Observer<Exception?>,
        userAccount: Observer<UserAccount?>
    ) {
        setupViewModel(fragment, isCancel, ex, userAccount)
        val intent = Intent(fragment.activity, LoginTwitterActivity::class.java)
        fragment.startActivityForResult(intent, SocialMediaLoginManager.LOGIN_REQUEST_CODE)
    }

    fun signOutTwitter(activity: FragmentActivity) {
        try {
            // The Twitter SDK must be initialized before its session can be used, and sign-out may
            // run before any Twitter sign-in has done so.
            Twitter.initialize(activity)
            ViewModelProviders.of(activity).get(LoginTwitterViewModel::class.java).signOut()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Signs out of the three providers in turn. Each call catches its own exceptions, so one
     * provider failing does not stop the others.
     */
    fun signOut(activity: FragmentActivity) {
        signOutFacebook(activity)
        signOutGoogle(activity)
        signOutTwitter(activity)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results that carry another request code, or that arrive before any sign-in has set
        // mViewModel, are dropped.
        if (mViewModel != null && requestCode == SocialMediaLoginManager.LOGIN_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // A RESULT_OK with no intent is reported as an exception, not as a cancel.
                if (data == null) {
                    mViewModel!!.exception.setValue(Exception("Response data is null"))
                    return
                }
                val isSuccess =
                    data.getBooleanExtra(SocialMediaLoginManager.IS_SUCCESS, false)
                val ex =
                    data.getSerializableExtra(SocialMediaLoginManager.EXCEPTION) as? Exception
                val userAccount =
                    data.getSerializableExtra(SocialMediaLoginManager.DATA) as? UserAccount
                // Success needs both the flag and a UserAccount that can be read back. For
                // example, if IS_SUCCESS is true but there is no DATA extra, the code takes the
                // else branch and posts ex, which is null when no EXCEPTION extra was sent.
                if (isSuccess && userAccount != null) {
                    if (mViewModel != null) {
                        mViewModel!!.userAccount.setValue(userAccount)
                    }
                } else {
                    if (mViewModel != null) {
                        mViewModel!!.exception.setValue(ex)
                    }
                }
            } else {
                // Every result code other than RESULT_OK, including RESULT_CANCELED when the user
                // backs out, is reported as a cancel.
                if (mViewModel != null) {
                    mViewModel!!.isCancel.setValue(true)
                }
            }
        }
    }

    private fun setupViewModel(
        activity: FragmentActivity,
        isCancel: Observer<Boolean?>,
        ex: Observer<Exception?>,
        userAccount: Observer<UserAccount?>
    ) {
        // The view model is scoped to the activity, so repeated sign-ins from the same activity
        // get the same instance. Each call adds the given observers to it, and observers from
        // earlier calls stay registered until the activity is destroyed.
        mViewModel = ViewModelProviders.of(activity).get(LoginViewModel::class.java)
        if (mViewModel != null) {
            mViewModel!!.isCancel.observe(activity, isCancel)
        }
        if (mViewModel != null) {
            mViewModel!!.exception.observe(activity, ex)
        }
        if (mViewModel != null) {
            mViewModel!!.userAccount.observe(activity, userAccount)
        }
    }

    private fun setupViewModel(
        fragment: Fragment,
        isCancel: Observer<Boolean?>,
        ex: Observer<Exception?>,
        userAccount: Observer<UserAccount?>
    ) {
        // In the fragment variant, the view model and all three observers follow the fragment's
        // lifecycle instead of its activity's.
        mViewModel = ViewModelProviders.of(fragment).get(LoginViewModel::class.java)
        if (mViewModel != null) {
            mViewModel!!.isCancel.observe(fragment, isCancel)
        }
        if (mViewModel != null) {
            mViewModel!!.exception.observe(fragment, ex)
        }
        if (mViewModel != null) {
            mViewModel!!.userAccount.observe(fragment, userAccount)
        }
    }

    companion object {
        private var INSTANCE: SocialMediaLoginManager? = null
        val instance: SocialMediaLoginManager
            get() {
                // The instance is created lazily. The second check inside the lock stops two
                // threads that both saw null from each creating an instance.
                if (INSTANCE == null) {
                    synchronized(this) {
                        if (INSTANCE == null) {
                            INSTANCE = SocialMediaLoginManager()
                        }
                    }
                }
                return INSTANCE!!
            }
        /**
         * All three login activities use this one request code. The keys below name the extras
         * that onActivityResult reads from the result intent.
         */
        const val LOGIN_REQUEST_CODE = 2000
        const val IS_SUCCESS = "com.pririlin.socialmedia.IS_SUCCESS"
        const val EXCEPTION = "com.pririlin.socialmedia.EXCEPTION"
        const val DATA = "com.pririlin.socialmedia.DATA"
    }
}
