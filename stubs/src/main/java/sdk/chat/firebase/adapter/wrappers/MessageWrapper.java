// Stand-in for the Chat SDK (sdk.chat.*): sends a message, storing it in its thread (ChatStore).
package sdk.chat.firebase.adapter.wrappers;

import io.reactivex.Completable;
import sdk.chat.core.dao.ChatStore;
import sdk.chat.core.dao.Message;

public class MessageWrapper {
    private final Message model;

    public MessageWrapper(Message message) {
        model = message;
    }

    /** Stores the message in its thread and fires MessageAdded. */
    public Completable push() {
        return Completable.fromAction(() -> ChatStore.push(model));
    }
}
