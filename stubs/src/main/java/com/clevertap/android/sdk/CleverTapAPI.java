// Stand-in for CleverTap (com.clevertap.android.sdk.CleverTapAPI): no CleverTap server is reached.
// Events, profile properties and the push token are kept in memory, where tests can read them;
// getProperty answers the profile values pushed. Pushes are shown as plain notifications.
package com.clevertap.android.sdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CleverTapAPI {
    public enum LogLevel { OFF, DEBUG }

    private static CleverTapAPI instance;
    private static String channelId = "";

    private final List<Map.Entry<String, Map<String, Object>>> events = new ArrayList<>();
    private final Map<String, Object> profile = new HashMap<>();
    private String fcmRegistrationId;
    private InAppNotificationButtonListener inAppButtonListener;

    public static synchronized CleverTapAPI getDefaultInstance(Context context) {
        // This stub always hands back one shared instance, even with no account id in the
        // manifest, where CleverTap returns null.
        if (instance == null) instance = new CleverTapAPI();
        return instance;
    }

    /**
     * The level is ignored in this stub, whereas CleverTap sets how much it logs.
     */
    public static void setDebugLevel(LogLevel level) {}

    public static void createNotificationChannelGroup(Context context, String groupId, String groupName) {
        if (Build.VERSION.SDK_INT < 26) return;
        manager(context).createNotificationChannelGroup(new NotificationChannelGroup(groupId, groupName));
    }

    public static void createNotificationChannel(Context context, String id, CharSequence name,
            String description, int importance, String groupId, boolean showBadge) {
        channelId = id;
        if (Build.VERSION.SDK_INT < 26) return;
        NotificationChannel channel = new NotificationChannel(id, name, importance);
        channel.setDescription(description);
        channel.setGroup(groupId);
        channel.setShowBadge(showBadge);
        manager(context).createNotificationChannel(channel);
    }

    public static NotificationInfo getNotificationInfo(Bundle extras) {
        return new NotificationInfo(extras);
    }

    /** Shows the push's title ("nt") and message ("nm") on its channel ("wzrk_cid"). */
    public static void createNotification(Context context, Bundle extras) {
        int icon = context.getApplicationInfo().icon;
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(context, extras.getString("wzrk_cid", channelId))
                : new Notification.Builder(context);
        // Only the title and text are shown here, while CleverTap's renderer also uses other push
        // keys, such as images and action buttons.
        builder.setContentTitle(extras.getString("nt")).setContentText(extras.getString("nm"))
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.sym_def_app_icon).setAutoCancel(true);
        manager(context).notify(String.valueOf(extras.getString("wzrk_pid")).hashCode(), builder.build());
    }

    private static NotificationManager manager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public synchronized void pushEvent(String name) {
        pushEvent(name, null);
    }

    public synchronized void pushEvent(String name, Map<String, Object> properties) {
        Map<String, Object> copy = properties == null ? Collections.emptyMap() : new HashMap<>(properties);
        events.add(new AbstractMap.SimpleImmutableEntry<>(name, copy));
    }

    public void pushNotificationViewedEvent(Bundle extras) {
        Map<String, Object> properties = new HashMap<>();
        for (String key : extras.keySet()) properties.put(key, extras.get(key));
        pushEvent("Notification Viewed", properties);
    }

    public synchronized void pushProfile(Map<String, Object> values) {
        profile.putAll(values);
    }

    public synchronized Object getProperty(String name) {
        return profile.get(name);
    }

    public synchronized void pushFcmRegistrationId(String token, boolean register) {
        fcmRegistrationId = register ? token : null;
    }

    public void setInAppNotificationButtonListener(InAppNotificationButtonListener listener) {
        inAppButtonListener = listener;
    }

    // For tests: what the app recorded, and the listener an in-app button click goes to.

    public synchronized List<Map.Entry<String, Map<String, Object>>> getPushedEvents() {
        return new ArrayList<>(events);
    }

    public synchronized Map<String, Object> getProfile() {
        return new HashMap<>(profile);
    }

    public synchronized String getFcmRegistrationId() {
        return fcmRegistrationId;
    }

    public InAppNotificationButtonListener getInAppNotificationButtonListener() {
        return inAppButtonListener;
    }
}
