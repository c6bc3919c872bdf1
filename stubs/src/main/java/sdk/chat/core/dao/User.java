// Stand-in for the Chat SDK (sdk.chat.*): a chat user, kept in ChatStore. Name and avatar are meta
// values ("name", "pictureURL"), as the app reads them.
package sdk.chat.core.dao;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class User {
    final Long id;
    final String entityID;
    final Map<String, String> meta = new ConcurrentHashMap<>();
    Boolean isOnline = false;
    Date lastOnline;

    User(Long id, String entityID) {
        this.id = id;
        this.entityID = entityID;
    }

    public String getEntityID() {
        return entityID;
    }

    public boolean equalsEntityID(String entityID) {
        return this.entityID.equals(entityID);
    }

    public String getName() {
        return meta.get("name");
    }

    public void setName(String name) {
        setMetaValue("name", name);
    }

    public String getAvatarURL() {
        return meta.getOrDefault("pictureURL", "");
    }

    public void setAvatarURL(String url) {
        setMetaValue("pictureURL", url);
    }

    public void setMetaValue(String key, String value) {
        if (value == null) meta.remove(key);
        else meta.put(key, value);
    }

    public String metaStringForKey(String key) {
        return meta.get(key);
    }

    /** Saves local changes: the user already lives in ChatStore, so nothing more to do. */
    public void update() {}

    public boolean isMe() {
        return ChatStore.current() == this;
    }

    public Boolean getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(Boolean isOnline) {
        this.isOnline = isOnline;
    }

    public Date getLastOnline() {
        return lastOnline;
    }

    public void setLastOnline(Date lastOnline) {
        this.lastOnline = lastOnline;
    }

    @Override
    public String toString() {
        return "User(" + entityID + ")";
    }
}
