// Stand-in for the Chat SDK (sdk.chat.*): a module, started by ChatSDK.activate.
package sdk.chat.core.module;

import android.content.Context;

public abstract class AbstractModule {
    public void activate(Context context) {}
}
