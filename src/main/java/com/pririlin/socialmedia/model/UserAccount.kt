package com.pririlin.socialmedia.model

import java.io.Serializable

/**
 * A provider sign-in, handed from the login screens to SocialMediaLoginManager as a Serializable
 * extra. token is what the backend verifies; id is the provider's user id, when it gives one.
 */
data class UserAccount(
    val loginType: LoginType,
    val token: String,
    val id: String?
) : Serializable
