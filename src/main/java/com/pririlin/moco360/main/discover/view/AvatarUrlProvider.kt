/*
 * Returns the user's avatar URL, or empty text when the user or URL is null.
 */
package com.pririlin.moco360.main.discover.view

import com.pririlin.moco360.base.model.UserModel

private class AvatarUrlProvider(private val userModel: UserModel?) : () -> String {
    override fun invoke(): String = userModel?.avatarUrl ?: ""
}
