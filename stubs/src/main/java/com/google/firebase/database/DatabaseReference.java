// Stand-in for Firebase's realtime database: a path in the in-memory tree kept by ChatStore, with
// value listeners and transactions.
package com.google.firebase.database;

import sdk.chat.core.dao.ChatStore;

public class DatabaseReference {
    private final String path;

    public DatabaseReference(String path) {
        this.path = path;
    }

    public DatabaseReference child(String key) {
        return new DatabaseReference(path.isEmpty() ? key : path + "/" + key);
    }

    /** Fires now with the current value, then on every change. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        ChatStore.listen(path, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        ChatStore.unlisten(path, listener);
    }

    /**
     * Runs doTransaction on the current value and stores the result on success (again if the
     * value changed meanwhile), then calls onComplete.
     */
    public void runTransaction(Transaction.Handler handler) {
        String key = path.substring(path.lastIndexOf('/') + 1);
        while (true) {
            Object old = ChatStore.get(path);
            Transaction.Result result = handler.doTransaction(new MutableData(old));
            if (!result.success) {
                handler.onComplete(null, false, new DataSnapshot(key, old));
                return;
            }
            if (ChatStore.replace(path, old, result.value)) {
                handler.onComplete(null, true, new DataSnapshot(key, ChatStore.get(path)));
                return;
            }
        }
    }

    @Override
    public String toString() {
        return path;
    }
}
