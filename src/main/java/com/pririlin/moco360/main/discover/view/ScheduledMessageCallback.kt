/*
 * Message callback that ignores the message it receives and does nothing.
 */
package com.pririlin.moco360.main.discover.view

import sdk.chat.core.dao.Message

private object ScheduledMessageCallback : (Message) -> Unit {
    override fun invoke(message: Message) {}
}
