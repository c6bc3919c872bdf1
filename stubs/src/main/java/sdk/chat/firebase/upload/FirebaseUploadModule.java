// Stand-in for the Chat SDK (sdk.chat.*): the file upload module; the app uploads nothing through it.
package sdk.chat.firebase.upload;

import sdk.chat.core.module.AbstractModule;

public class FirebaseUploadModule extends AbstractModule {
    private static final FirebaseUploadModule instance = new FirebaseUploadModule();

    public static FirebaseUploadModule shared() {
        return instance;
    }
}
