// Stand-in for the Chat SDK (sdk.chat.*): the push module; the app has client push turned off.
package sdk.chat.firebase.push;

import sdk.chat.core.module.AbstractModule;

public class FirebasePushModule extends AbstractModule {
    private static final FirebasePushModule instance = new FirebasePushModule();

    public static FirebasePushModule shared() {
        return instance;
    }
}
