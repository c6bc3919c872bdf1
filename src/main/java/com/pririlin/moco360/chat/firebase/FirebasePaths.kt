/*
 * Exposes the chat SDK's user DatabaseReference lookup by user id string.
 */
package com.pririlin.moco360.chat.firebase

import com.google.firebase.database.DatabaseReference
import sdk.chat.firebase.adapter.FirebasePaths

fun userRef(userId: String): DatabaseReference {
    return FirebasePaths.userRef(userId)
}
