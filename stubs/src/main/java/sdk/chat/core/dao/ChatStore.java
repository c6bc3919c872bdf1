// Stand-in for the Chat SDK (sdk.chat.*) and Firebase's realtime database: the one in-memory store
// behind both, in this process only. It keeps the users, threads, messages, contacts and the
// current user, fires the SDK's events, and holds the database tree (maps by path) with its value
// listeners. Nothing is persisted. A test can act as another user with user(id) and
// newMessage(sender, type, thread), or by logging in with that user's token.
package sdk.chat.core.dao;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.ValueEventListener;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import sdk.chat.core.events.EventType;
import sdk.chat.core.events.NetworkEvent;

public final class ChatStore {
    private static final String LAST_ONLINE = "last-online";
    /** Folder of every database path, from FirebaseModule's setFirebaseRootPath. */
    public static String rootPath = "";

    private static final Object ANY = new Object();
    private static Object tree;
    private static final Map<String, List<ValueEventListener>> listeners = new HashMap<>();
    private static final Map<String, User> users = new LinkedHashMap<>();
    private static final List<Thread> threads = new ArrayList<>();
    private static final Map<String, Set<String>> contacts = new HashMap<>();
    private static final Subject<NetworkEvent> events = PublishSubject.<NetworkEvent>create().toSerialized();
    private static long nextId = 1, lastDate;
    private static User current;

    private ChatStore() {}

    // Users and the session

    /** The user with this entity id, created on first use. */
    public static synchronized User user(String entityID) {
        User u = users.get(entityID);
        if (u == null) users.put(entityID, u = new User(nextId++, entityID));
        return u;
    }

    public static synchronized User find(String entityID) {
        return users.get(entityID);
    }

    static synchronized User userById(Long id) {
        for (User u : users.values()) if (u.id.equals(id)) return u;
        return null;
    }

    public static synchronized User current() {
        return current;
    }

    /**
     * Logs in with a chat token: the user's entity id, or a JWT whose payload names it as "uid".
     * Another current user is logged out first. The user's database node gets online = true.
     */
    public static void login(String token) {
        String id = token;
        String[] parts = token == null ? new String[0] : token.split("\\.");
        if (parts.length == 3) {
            Matcher m = Pattern.compile("\"uid\"\\s*:\\s*\"([^\"]+)\"")
                    .matcher(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
            if (!m.find()) throw new IllegalArgumentException("The chat token names no uid");
            id = m.group(1);
        }
        if (id == null || id.isEmpty()) throw new IllegalArgumentException("Empty chat token");
        User u = user(id);
        if (current() != null && current() != u) logout();
        synchronized (ChatStore.class) {
            current = u;
            u.isOnline = true;
        }
        update(userPath(id), "online", true);
    }

    /** Clears the current user; its node loses online and gets last-online = now. */
    public static void logout() {
        User u;
        synchronized (ChatStore.class) {
            u = current;
            current = null;
            if (u == null) return;
            u.isOnline = false;
            u.lastOnline = new Date();
        }
        update(userPath(u.entityID), "online", null, LAST_ONLINE, u.lastOnline.getTime());
    }

    /** Writes the user's meta (name, picture and the rest) and last-online = now to its node. */
    public static void pushUser(User u) {
        if (u == null) throw new IllegalStateException("No user to push");
        u.lastOnline = new Date();
        update(userPath(u.entityID), "meta", new HashMap<>(u.meta), LAST_ONLINE, u.lastOnline.getTime());
    }

    /** Reads the user's node (meta, online, last-online) back into the user. */
    public static void readUser(User u) {
        Object n = get(userPath(u.entityID));
        if (!(n instanceof Map)) return;
        Map<?, ?> node = (Map<?, ?>) n;
        if (node.get("meta") instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node.get("meta")).entrySet()) {
                u.meta.put(e.getKey().toString(), e.getValue().toString());
            }
        }
        u.isOnline = Boolean.TRUE.equals(node.get("online"));
        if (node.get(LAST_ONLINE) instanceof Long) u.lastOnline = new Date((Long) node.get(LAST_ONLINE));
    }

    public static String userPath(String entityID) {
        return (rootPath.isEmpty() ? "" : rootPath + "/") + "users/" + entityID;
    }

    public static synchronized List<User> contacts() {
        List<User> r = new ArrayList<>();
        if (current != null) for (String id : contacts.getOrDefault(current.entityID, Collections.emptySet())) r.add(user(id));
        return r;
    }

    /** Adds these users to the current user's contacts, or removes them. */
    public static synchronized void contacts(List<User> list, boolean add) {
        Set<String> ids = contacts.computeIfAbsent(requireCurrent().entityID, k -> new LinkedHashSet<>());
        for (User u : list) {
            if (add) ids.add(u.entityID);
            else ids.remove(u.entityID);
        }
    }

    private static User requireCurrent() {
        if (current == null) throw new IllegalStateException("Not authenticated");
        return current;
    }

    // Threads and messages

    static synchronized Thread threadById(Long id) {
        for (Thread t : threads) if (t.id.equals(id)) return t;
        return null;
    }

    /** The current user's threads of this type. */
    public static synchronized List<Thread> threads(int type) {
        List<Thread> r = new ArrayList<>();
        for (Thread t : threads) if (t.type == type && t.users.contains(current)) r.add(t);
        return r;
    }

    /**
     * Finds the thread with this entity id, or creates it, with these users and the current user
     * in it; each user's "threads" node then lists it.
     */
    public static Thread createThread(String name, List<User> with, int type, String entityID, Map<String, Object> meta) {
        Thread t = null;
        boolean added;
        synchronized (ChatStore.class) {
            User me = requireCurrent();
            String id = entityID != null ? entityID : UUID.randomUUID().toString();
            for (Thread x : threads) if (x.entityID.equals(id)) t = x;
            if (added = t == null) {
                threads.add(t = new Thread(nextId++, id, name, type));
                if (meta != null) t.meta.putAll(meta);
            }
            for (User u : with) if (!t.users.contains(u)) t.users.add(u);
            if (!t.users.contains(me)) t.users.add(me);
        }
        for (User u : t.users) update(userPath(u.entityID) + "/threads", t.entityID, true);
        if (added) events.onNext(new NetworkEvent(EventType.ThreadAdded, t, null));
        return t;
    }

    /** A new message from sender in the thread, not yet pushed. Dates rise strictly. */
    public static synchronized Message newMessage(User sender, int type, Thread thread) {
        if (sender == null) throw new IllegalStateException("Not authenticated");
        lastDate = Math.max(System.currentTimeMillis(), lastDate + 1);
        return new Message(nextId++, UUID.randomUUID().toString(), new Date(lastDate), type, 0,
                sender.id, thread.id, null, null);
    }

    /** Stores the message in its thread (once) and fires MessageAdded. Status 1 means sent. */
    public static void push(Message m) {
        Thread t;
        synchronized (ChatStore.class) {
            t = threadById(m.threadId);
            if (t == null) throw new IllegalStateException("No thread " + m.threadId);
            if (m.entityID == null) m.entityID = UUID.randomUUID().toString();
            for (Message x : t.messages) if (x.entityID.equals(m.entityID)) return;
            if (m.id == null) m.id = nextId++;
            if (m.date == null) m.date = new Date();
            Message last = t.lastMessage();
            if (last != null) {
                m.previousMessageId = last.id;
                last.nextMessageId = m.id;
            }
            m.status = 1;
            User sender = userById(m.senderId);
            if (sender != null) m.readBy.add(sender.entityID);
            t.messages.add(m);
            t.messages.sort(Comparator.comparing((Message x) -> x.date).thenComparing(x -> x.id));
            t.lastMessageAddedDate = t.lastMessage().date;
        }
        events.onNext(new NetworkEvent(EventType.MessageAdded, t, m));
    }

    /**
     * Up to limit messages of the thread before the date (newest first) or after it (oldest
     * first); a null date means from the newest or the oldest.
     */
    public static synchronized List<Message> messages(Thread t, Date date, int limit, boolean before) {
        List<Message> r = new ArrayList<>();
        for (Message m : t.messages) {
            if (date == null || (before ? m.date.before(date) : m.date.after(date))) r.add(m);
        }
        if (before) Collections.reverse(r);
        return new ArrayList<>(r.subList(0, Math.min(Math.max(limit, 0), r.size())));
    }

    static synchronized void markRead(Thread t) {
        if (current != null) for (Message m : t.messages) m.readBy.add(current.entityID);
    }

    public static Observable<NetworkEvent> events() {
        return events;
    }

    // The database tree: paths are keys joined by "/"

    /** A copy of the value at the path, or null. */
    public static synchronized Object get(String path) {
        return copy(read(path));
    }

    /** Sets children of base (key, value pairs; key "" is base itself, null removes) at once. */
    public static void update(String base, Object... keysAndValues) {
        apply(base, ANY, keysAndValues);
    }

    /** Sets the value at the path if it still equals expected; false if it changed meanwhile. */
    public static boolean replace(String path, Object expected, Object value) {
        return apply(path, expected, "", value);
    }

    public static void listen(String path, ValueEventListener l) {
        DataSnapshot s;
        synchronized (ChatStore.class) {
            listeners.computeIfAbsent(path, k -> new CopyOnWriteArrayList<>()).add(l);
            s = snapshot(path, read(path));
        }
        l.onDataChange(s);
    }

    public static synchronized void unlisten(String path, ValueEventListener l) {
        List<ValueEventListener> list = listeners.get(path);
        if (list != null) list.remove(l);
    }

    /** Writes, then calls (outside the lock) each listener whose value changed. */
    private static boolean apply(String base, Object expected, Object... kv) {
        List<Runnable> fire = new ArrayList<>();
        synchronized (ChatStore.class) {
            if (expected != ANY && !Objects.equals(read(base), expected)) return false;
            Map<String, Object> before = new HashMap<>();
            for (String l : listeners.keySet()) if (l.startsWith(base) || base.startsWith(l)) before.put(l, copy(read(l)));
            for (int i = 0; i < kv.length; i += 2) {
                String path = kv[i].toString().isEmpty() ? base : base + "/" + kv[i];
                tree = put(tree, keys(path), 0, copy(kv[i + 1]));
            }
            for (Map.Entry<String, Object> e : before.entrySet()) {
                Object now = read(e.getKey());
                if (Objects.equals(now, e.getValue())) continue;
                for (ValueEventListener l : listeners.get(e.getKey())) {
                    DataSnapshot s = snapshot(e.getKey(), now);
                    fire.add(() -> l.onDataChange(s));
                }
            }
        }
        for (Runnable r : fire) r.run();
        return true;
    }

    private static DataSnapshot snapshot(String path, Object value) {
        String[] k = keys(path);
        return new DataSnapshot(k.length == 0 ? null : k[k.length - 1], copy(value));
    }

    private static String[] keys(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    private static Object read(String path) {
        Object node = tree;
        for (String k : keys(path)) node = node instanceof Map ? ((Map<?, ?>) node).get(k) : null;
        return node;
    }

    /** The node with the value set at keys[i..]; empty maps drop out, as in Firebase. */
    @SuppressWarnings("unchecked")
    private static Object put(Object node, String[] keys, int i, Object value) {
        if (i == keys.length) return value;
        Map<String, Object> m = node instanceof Map ? (Map<String, Object>) node : new HashMap<>();
        Object child = put(m.get(keys[i]), keys, i + 1, value);
        if (child == null) m.remove(keys[i]);
        else m.put(keys[i], child);
        return m.isEmpty() ? null : m;
    }

    private static Object copy(Object v) {
        if (!(v instanceof Map)) return v;
        HashMap<String, Object> m = new HashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
            Object c = copy(e.getValue());
            if (c != null) m.put(e.getKey().toString(), c);
        }
        return m.isEmpty() ? null : m;
    }
}
