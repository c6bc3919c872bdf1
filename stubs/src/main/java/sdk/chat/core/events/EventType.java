// Stand-in for the Chat SDK (sdk.chat.*): kinds of event that ChatStore fires.
package sdk.chat.core.events;

public enum EventType {
    ThreadAdded,
    MessageAdded
}
