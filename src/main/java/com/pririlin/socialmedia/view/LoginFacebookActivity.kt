package com.pririlin.socialmedia.view

import com.pririlin.socialmedia.viewmodel.LoginFacebookViewModel

/**
 * Facebook sign-in, started for result by SocialMediaLoginManager.signInFacebook.
 */
class LoginFacebookActivity :
    BaseLoginActivity<LoginFacebookViewModel>(LoginFacebookViewModel::class.java)
