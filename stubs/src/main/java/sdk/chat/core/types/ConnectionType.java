// Stand-in for the Chat SDK (sdk.chat.*): kinds of contact.
package sdk.chat.core.types;

public enum ConnectionType {
    Friend
}
