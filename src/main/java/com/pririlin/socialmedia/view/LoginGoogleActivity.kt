package com.pririlin.socialmedia.view

import com.pririlin.socialmedia.viewmodel.LoginGoogleViewModel

/**
 * Google sign-in, started for result by SocialMediaLoginManager.signInGoogle.
 */
class LoginGoogleActivity :
    BaseLoginActivity<LoginGoogleViewModel>(LoginGoogleViewModel::class.java) {

    // The sign-in client is built for this activity, also after a re-creation.
    override fun setUpViewModel(viewModel: LoginGoogleViewModel) {
        viewModel.onCreate(this)
    }
}
