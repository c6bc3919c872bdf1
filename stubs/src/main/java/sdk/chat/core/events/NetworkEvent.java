// Stand-in for the Chat SDK (sdk.chat.*): an event with its thread and message.
package sdk.chat.core.events;

import io.reactivex.functions.Predicate;
import sdk.chat.core.dao.Message;
import sdk.chat.core.dao.Thread;

public class NetworkEvent {
    public final EventType type;
    private final Thread thread;
    private final Message message;

    public NetworkEvent(EventType type, Thread thread, Message message) {
        this.type = type;
        this.thread = thread;
        this.message = message;
    }

    public Thread getThread() {
        return thread;
    }

    public Message getMessage() {
        return message;
    }

    /**
     * This takes a single type. The Chat SDK's filterType accepts several types and matches any of
     * them.
     */
    public static Predicate<NetworkEvent> filterType(EventType type) {
        return e -> e.type == type;
    }
}
