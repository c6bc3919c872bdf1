// Stand-in for the Chat SDK (sdk.chat.*): thread types.
package sdk.chat.core.interfaces;

public interface ThreadType {
    int Private = 1;
    int Snap = 2;
}
