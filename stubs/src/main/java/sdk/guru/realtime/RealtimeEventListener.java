// Stand-in for the Chat SDK (sdk.guru.*): a database value listener that hands each snapshot, and
// whether it holds a value, to a callback.
package sdk.guru.realtime;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

public class RealtimeEventListener implements ValueEventListener {
    private Value value;

    public RealtimeEventListener onValue(Value value) {
        this.value = value;
        return this;
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        if (value != null) value.trigger(snapshot, snapshot.exists());
    }

    @Override
    public void onCancelled(DatabaseError error) {}

    public interface Value {
        void trigger(DataSnapshot snapshot, boolean hasValue);
    }
}
