// Stand-in for the Chat SDK (sdk.chat.*): a chat message with its meta values (the text among them,
// under "text"), type, date, sender and thread (looked up in ChatStore by id).
package sdk.chat.core.dao;

import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Message {
    Long id, senderId, threadId, nextMessageId, previousMessageId;
    String entityID;
    Date date;
    Integer type, status;
    final Map<String, Object> meta = new ConcurrentHashMap<>();
    final Set<String> readBy = ConcurrentHashMap.newKeySet();

    public Message() {}

    public Message(Long id, String entityID, Date date, Integer type, Integer status, Long senderId,
            Long threadId, Long nextMessageId, Long previousMessageId) {
        this.id = id;
        this.entityID = entityID;
        this.date = date;
        this.type = type;
        this.status = status;
        this.senderId = senderId;
        this.threadId = threadId;
        this.nextMessageId = nextMessageId;
        this.previousMessageId = previousMessageId;
    }

    public Long getId() {
        return id;
    }

    public String getEntityID() {
        return entityID;
    }

    public Date getDate() {
        return date;
    }

    public Integer getType() {
        return type;
    }

    public Integer getStatus() {
        return status;
    }

    public Long getSenderId() {
        return senderId;
    }

    public Long getThreadId() {
        return threadId;
    }

    public Long getNextMessageId() {
        return nextMessageId;
    }

    public Long getPreviousMessageId() {
        return previousMessageId;
    }

    public String getText() {
        Object text = meta.get("text");
        return text == null ? "" : text.toString();
    }

    public void setText(String text) {
        setValueForKey(text, "text");
    }

    public Map<String, Object> getMetaValuesAsMap() {
        return meta;
    }

    public void setValueForKey(Object value, String key) {
        if (value == null) meta.remove(key);
        else meta.put(key, value);
    }

    /** Saves local changes: the message is stored in its thread by push (MessageWrapper). */
    public void update() {}

    public User getSender() {
        return ChatStore.userById(senderId);
    }

    public Thread getThread() {
        return ChatStore.threadById(threadId);
    }

    /** Read by the current user: its own messages, and those of a thread it marked read. */
    public boolean isRead() {
        User me = ChatStore.current();
        return me != null && readBy.contains(me.entityID);
    }

    @Override
    public String toString() {
        return "Message(" + entityID + ", " + getText() + ")";
    }
}
