// Stand-in for CleverTap's push check (com.clevertap.android.sdk.NotificationInfo): CleverTap
// pushes carry "wzrk_" keys (e.g. wzrk_pid), so a payload with one is from CleverTap.
package com.clevertap.android.sdk;

import android.os.Bundle;

public final class NotificationInfo {
    public final boolean fromCleverTap;

    NotificationInfo(Bundle extras) {
        boolean found = false;
        if (extras != null) {
            for (String key : extras.keySet()) found |= key.startsWith("wzrk_");
        }
        fromCleverTap = found;
    }
}
