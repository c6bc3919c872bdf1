/*
 * A function object whose every call returns ItemMessageType.SUGGESTION_ACCEPT_FRIEND, so it fits
 * wherever a () -> ItemMessageType is expected.
 */
package com.pririlin.moco360.main.discover.view

import com.pririlin.moco360.chat.view.ItemMessageType

internal object AcceptFriendSuggestion : () -> ItemMessageType {
    override fun invoke(): ItemMessageType = ItemMessageType.SUGGESTION_ACCEPT_FRIEND
}
