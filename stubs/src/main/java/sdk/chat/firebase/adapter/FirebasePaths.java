// Stand-in for the Chat SDK (sdk.chat.*): database paths of a user's node and its threads, in
// ChatStore's tree ([root path/]users/<id>).
package sdk.chat.firebase.adapter;

import com.google.firebase.database.DatabaseReference;
import sdk.chat.core.dao.ChatStore;

public class FirebasePaths {
    public static DatabaseReference userRef(String entityID) {
        return new DatabaseReference(ChatStore.userPath(entityID));
    }

    public static DatabaseReference userThreadsRef(String entityID) {
        return userRef(entityID).child("threads");
    }
}
