// Stand-in for the Chat SDK (sdk.chat.*): creates and lists threads and makes messages, on ChatStore.
package sdk.chat.core.handlers;

import io.reactivex.Single;
import java.util.List;
import java.util.Map;
import sdk.chat.core.dao.ChatStore;
import sdk.chat.core.dao.Message;
import sdk.chat.core.dao.Thread;
import sdk.chat.core.dao.User;

public class ThreadHandler {
    /** The thread with this entity id, found or created with these users and the current user. */
    public Single<Thread> createThread(String name, List<User> users, int type, String entityID,
            String imageURL, Map<String, Object> meta) {
        return Single.fromCallable(() -> ChatStore.createThread(name, users, type, entityID, meta));
    }

    public List<Thread> getThreads(int type) {
        return ChatStore.threads(type);
    }

    /** A new message from the current user in the thread; MessageWrapper.push stores it. */
    public Message newMessage(int type, Thread thread) {
        return ChatStore.newMessage(ChatStore.current(), type, thread);
    }
}
