// Stand-in for the Chat SDK (sdk.chat.*): the network adapter, holding the thread handler.
package sdk.chat.core.base;

import sdk.chat.core.handlers.ThreadHandler;

public class BaseNetworkAdapter {
    public ThreadHandler thread = new ThreadHandler();
}
