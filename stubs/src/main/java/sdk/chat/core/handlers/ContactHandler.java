// Stand-in for the Chat SDK (sdk.chat.*): the current user's contacts, kept in ChatStore.
package sdk.chat.core.handlers;

import io.reactivex.Completable;
import java.util.List;
import sdk.chat.core.dao.ChatStore;
import sdk.chat.core.dao.User;
import sdk.chat.core.types.ConnectionType;

/**
 * Ignores the connection type, while the library records that type with each contact.
 */
public class ContactHandler {
    public List<User> contacts() {
        return ChatStore.contacts();
    }

    public Completable addContacts(List<User> users, ConnectionType type) {
        return Completable.fromAction(() -> ChatStore.contacts(users, true));
    }

    public Completable deleteContacts(List<User> users, ConnectionType type) {
        return Completable.fromAction(() -> ChatStore.contacts(users, false));
    }
}
