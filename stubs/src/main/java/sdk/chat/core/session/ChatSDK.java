// Stand-in for the Chat SDK (sdk.chat.*): the entry point. builder() takes the settings, build()
// then takes the modules, and activate() starts them; the statics give the handlers, which work
// on the in-memory ChatStore.
package sdk.chat.core.session;

import android.content.Context;
import java.util.ArrayList;
import java.util.List;
import sdk.chat.core.base.BaseNetworkAdapter;
import sdk.chat.core.dao.ChatStore;
import sdk.chat.core.dao.User;
import sdk.chat.core.handlers.AuthenticationHandler;
import sdk.chat.core.handlers.ContactHandler;
import sdk.chat.core.handlers.EventHandler;
import sdk.chat.core.handlers.ThreadHandler;
import sdk.chat.core.module.AbstractModule;

public class ChatSDK {
    private static final BaseNetworkAdapter adapter = new BaseNetworkAdapter();
    private static final AuthenticationHandler auth = new AuthenticationHandler();
    private static final ContactHandler contact = new ContactHandler();
    private static final StorageManager db = new StorageManager();
    private static final EventHandler events = new EventHandler();

    public final Config config = new Config();
    public final List<AbstractModule> modules = new ArrayList<>();
    public Context context;

    /**
     * Each call makes a new ChatSDK, whose config and modules stay on that object, while the
     * handlers are static and shared by all; the library's builder configures its one shared
     * instance instead.
     */
    public static Config builder() {
        return new ChatSDK().config;
    }

    /**
     * Only keeps the context and activates the modules in the order added; the library's activate
     * does much more setup than this.
     */
    public void activate(Context context) {
        this.context = context;
        for (AbstractModule m : modules) m.activate(context);
    }

    public static AuthenticationHandler auth() {
        return auth;
    }

    public static ThreadHandler thread() {
        return adapter.thread;
    }

    public static ContactHandler contact() {
        return contact;
    }

    public static StorageManager db() {
        return db;
    }

    public static EventHandler events() {
        return events;
    }

    public static BaseNetworkAdapter a() {
        return adapter;
    }

    public static User currentUser() {
        return ChatStore.current();
    }

    public static String currentUserID() {
        User u = ChatStore.current();
        return u == null ? null : u.getEntityID();
    }

    /** The SDK's settings, kept as given. */
    public class Config {
        public boolean anonymousLoginEnabled, remoteConfigEnabled, sendSystemMessageWhenRoleChanges,
                inboundPushHandlingEnabled, showLocalNotifications, clientPushEnabled, debugModeEnabled;
        public long publicChatRoomLifetimeMinutes;

        public Config setAnonymousLoginEnabled(boolean v) {
            anonymousLoginEnabled = v;
            return this;
        }

        public Config setRemoteConfigEnabled(boolean v) {
            remoteConfigEnabled = v;
            return this;
        }

        public Config setPublicChatRoomLifetimeMinutes(long v) {
            publicChatRoomLifetimeMinutes = v;
            return this;
        }

        public Config setSendSystemMessageWhenRoleChanges(boolean v) {
            sendSystemMessageWhenRoleChanges = v;
            return this;
        }

        public Config setInboundPushHandlingEnabled(boolean v) {
            inboundPushHandlingEnabled = v;
            return this;
        }

        public Config setShowLocalNotifications(boolean v) {
            showLocalNotifications = v;
            return this;
        }

        public Config setClientPushEnabled(boolean v) {
            clientPushEnabled = v;
            return this;
        }

        public Config setDebugModeEnabled(boolean v) {
            debugModeEnabled = v;
            return this;
        }

        public Builder build() {
            return new Builder();
        }
    }

    public class Builder {
        public Builder addModules(List<AbstractModule> list) {
            modules.addAll(list);
            return this;
        }

        public ChatSDK build() {
            return ChatSDK.this;
        }
    }
}
