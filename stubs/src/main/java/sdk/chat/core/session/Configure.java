// Stand-in for the Chat SDK (sdk.chat.*): a callback that fills in a module's settings.
package sdk.chat.core.session;

public interface Configure<T> {
    void with(T config);
}
