// Stand-in for CleverTap's in-app button listener (com.clevertap.android.sdk.InAppNotificationButtonListener).
package com.clevertap.android.sdk;

import java.util.HashMap;

public interface InAppNotificationButtonListener {
    void onInAppButtonClick(HashMap<String, String> payload);
}
