/*
 * Function object that builds the last-online text anew on each call, formatting the stored pair
 * with the top view's context through TranslationUtils.
 */
package com.pririlin.moco360.main.friend.view

import com.pririlin.moco360.base.model.TranslationUtils
import com.pririlin.moco360.chat.extention.Type
import com.pririlin.moco360.chat.view.PrivateChatTopView
import kotlin.Pair

internal class ChatLastOnlineTextProvider(
    private val view: PrivateChatTopView,
    private val pair: Pair<String, Type>
) : () -> String {
    override fun invoke(): String = TranslationUtils.formatChatLastOnline(view.context, pair)
}
