// Stand-in for the Chat SDK (sdk.chat.*): a thread (conversation) kept in ChatStore, with its users
// and its pushed messages in date order.
package sdk.chat.core.dao;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Thread {
    final Long id;
    final String entityID, name;
    final int type;
    final List<User> users = new CopyOnWriteArrayList<>();
    final List<Message> messages = new CopyOnWriteArrayList<>();
    final Map<String, Object> meta = new HashMap<>();
    Date lastMessageAddedDate;

    Thread(Long id, String entityID, String name, int type) {
        this.id = id;
        this.entityID = entityID;
        this.name = name;
        this.type = type;
    }

    public Long getId() {
        return id;
    }

    public String getEntityID() {
        return entityID;
    }

    public String getName() {
        return name;
    }

    public Boolean getDeleted() {
        return false;
    }

    public Date getLastMessageAddedDate() {
        return lastMessageAddedDate;
    }

    public List<Message> getMessages() {
        return messages;
    }

    public List<User> getUsers() {
        return users;
    }

    public Message lastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /** Marks every message read by the current user. */
    public void markRead() {
        ChatStore.markRead(this);
    }

    @Override
    public String toString() {
        return "Thread(" + entityID + ")";
    }
}
