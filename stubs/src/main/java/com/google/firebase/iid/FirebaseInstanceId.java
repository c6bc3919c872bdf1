// Stand-in for Firebase Instance ID (com.google.firebase.iid.FirebaseInstanceId): a token made
// once per process and kept until deleteInstanceId(), after which the next request makes a new one.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public final class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private String token;

    private FirebaseInstanceId() {}

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized Task<InstanceIdResult> getInstanceId() {
        if (token == null) token = "fcm-" + UUID.randomUUID();
        String current = token;
        return Tasks.forResult(() -> current);
    }

    public synchronized void deleteInstanceId() {
        token = null;
    }
}
