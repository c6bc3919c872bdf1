package com.pririlin.socialmedia.model

/**
 * The provider a user signed in with. It is stored in preferences by name (NONE when signed out)
 * and sent lower-cased as the provider of the login request.
 */
enum class LoginType {
    NONE,
    FACEBOOK,
    GOOGLE,
    TWITTER
}
