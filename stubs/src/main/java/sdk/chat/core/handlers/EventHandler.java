// Stand-in for the Chat SDK (sdk.chat.*): the stream of ChatStore's events (thread and message added).
package sdk.chat.core.handlers;

import io.reactivex.Observable;
import sdk.chat.core.dao.ChatStore;
import sdk.chat.core.events.NetworkEvent;

public class EventHandler {
    /** Events as they happen, on the thread that caused them. */
    public Observable<NetworkEvent> sourceOnBackground() {
        return ChatStore.events();
    }
}
