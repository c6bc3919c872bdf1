/*
 * Deletes the Firebase instance ID on a background thread and logs whether that worked.
 */
package com.pririlin.moco360.base.model

import com.google.firebase.iid.FirebaseInstanceId

object TokenUtils {

    fun deleteFirebaseToken() {
        // A new thread is used because deleteInstanceId blocks. Any exception is caught and
        // logged, so the caller gets no result or error back.
        val firebaseThread = Thread {
            try {
                FirebaseInstanceId.getInstance().deleteInstanceId()
                Logger.d("TokenUtils -> Firebase token -> deleted firebase token")
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.d(
                    "TokenUtils -> Firebase token -> delete fail firebase token. Error: ${e.message}"
                )
            }
        }

        firebaseThread.start()
    }
}
