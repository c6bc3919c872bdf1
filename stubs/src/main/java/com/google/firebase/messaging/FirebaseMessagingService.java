// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: a plain android Service whose
// onNewToken/onMessageReceived do nothing until the app's subclass overrides them. Nothing
// delivers pushes here; a test calls onMessageReceived with a RemoteMessage it builds.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onNewToken(String token) {}

    public void onMessageReceived(RemoteMessage message) {}
}
