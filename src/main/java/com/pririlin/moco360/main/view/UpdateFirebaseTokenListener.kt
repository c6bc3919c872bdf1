/*
 * Handles completion of an instance-ID request. On failure it logs the exception and stops. On
 * success it asks the activity's ad manager for the advertising ID, and inside that callback it
 * sends the FCM token with that ID through UpdateFirebaseTokenTask.
 */
package com.pririlin.moco360.main.view

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.InstanceIdResult
import com.pririlin.moco360.base.model.Logger
import com.pririlin.moco360.fcm.model.UpdateFirebaseTokenTask

internal class UpdateFirebaseTokenListener(private val activity: MainActivity) :
   OnCompleteListener<InstanceIdResult> {
   override fun onComplete(task: Task<InstanceIdResult>) {
      if (!task.isSuccessful) {
         Logger.d("getInstanceId failed: ${task.exception}")
         return
      }

      activity.mViewModel.adManager.getAdvertisingId(activity) { advertisingId ->
         Logger.d("Advertising ID: $advertisingId")

         // Get the Instance ID token
         val token = task.result?.token
         // A null result or a null token skips the upload, so only the advertising ID is logged.
         if (token != null) {
            Logger.d("MainActivity -> FCM token: $token")
            UpdateFirebaseTokenTask.getInstance()
               .sendTokenToServer(token, advertisingId, activity.mAppFirebaseViewModel)
         }
      }
   }
}
