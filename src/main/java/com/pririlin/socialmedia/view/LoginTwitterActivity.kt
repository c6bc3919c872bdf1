package com.pririlin.socialmedia.view

import com.pririlin.socialmedia.viewmodel.LoginTwitterViewModel

/**
 * Twitter sign-in, started for result by SocialMediaLoginManager.signInTwitter.
 */
class LoginTwitterActivity :
    BaseLoginActivity<LoginTwitterViewModel>(LoginTwitterViewModel::class.java)
