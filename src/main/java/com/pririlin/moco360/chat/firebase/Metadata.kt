/*
 * Key strings shared by message metadata, user metadata and Firebase user nodes.
 */
package com.pririlin.moco360.chat.firebase

object Metadata {
    const val DATA: String = "data"
    const val TYPE: String = "type"
    const val TEXT: String = "text"
    const val PICTURE_URL: String = "pictureURL"
    const val ORIGINAL_TEXT: String = "original_text"

    const val LAST_ONLINE: String = "last-online"
    const val USER: String = "user"
}
