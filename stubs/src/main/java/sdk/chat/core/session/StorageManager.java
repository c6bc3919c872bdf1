// Stand-in for the Chat SDK (sdk.chat.*): looks up stored entities (users) in ChatStore.
package sdk.chat.core.session;

import io.reactivex.Single;
import java.util.NoSuchElementException;
import sdk.chat.core.dao.ChatStore;

public class StorageManager {
    /** The stored user with this entity id; an error if there is none. */
    public <T> Single<T> fetchEntityWithEntityIDAsync(String entityID, Class<T> type) {
        return Single.fromCallable(() -> {
            Object u = ChatStore.find(entityID);
            if (u == null) throw new NoSuchElementException("No user " + entityID);
            return type.cast(u);
        });
    }
}
