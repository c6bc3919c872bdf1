// Stand-in for the Chat SDK (sdk.chat.*): pushes a user to its database node and reads it back.
package sdk.chat.firebase.adapter.wrappers;

import io.reactivex.Completable;
import sdk.chat.core.dao.ChatStore;
import sdk.chat.core.dao.User;

public class UserWrapper {
    private final User model;

    public UserWrapper(User user) {
        model = user;
    }

    /** The user with this entity id, created if new. */
    public UserWrapper(String entityID) {
        this(ChatStore.user(entityID));
    }

    public User getModel() {
        return model;
    }

    /** Writes the user's meta and last-online = now to its node. */
    public Completable push(boolean force) {
        return Completable.fromAction(() -> ChatStore.pushUser(model));
    }

    /** Reads the user's node (meta, online, last-online) into the user now. */
    public Completable on() {
        ChatStore.readUser(model);
        return Completable.complete();
    }

    /** Reads the user's node into the user when subscribed. */
    public Completable metaOn() {
        return Completable.fromAction(() -> ChatStore.readUser(model));
    }
}
