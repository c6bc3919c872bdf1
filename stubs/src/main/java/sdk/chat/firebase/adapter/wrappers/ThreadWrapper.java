// Stand-in for the Chat SDK (sdk.chat.*): pages a thread's messages from ChatStore.
package sdk.chat.firebase.adapter.wrappers;

import io.reactivex.Single;
import java.util.Date;
import java.util.List;
import sdk.chat.core.dao.ChatStore;
import sdk.chat.core.dao.Message;
import sdk.chat.core.dao.Thread;

public class ThreadWrapper {
    private final Thread thread;

    public ThreadWrapper(Thread thread) {
        this.thread = thread;
    }

    /** Up to limit messages before the date (all if null), newest first. */
    public Single<List<Message>> loadMoreMessagesBefore(Date date, int limit) {
        return Single.fromCallable(() -> ChatStore.messages(thread, date, limit, true));
    }

    /** Up to limit messages after the date (all if null), oldest first. */
    public Single<List<Message>> loadMoreMessagesAfter(Date date, int limit) {
        return Single.fromCallable(() -> ChatStore.messages(thread, date, limit, false));
    }

    /** Pushed messages go straight into the shared thread and fire events: nothing to attach. */
    public void on() {}

    public void messagesOff() {}
}
