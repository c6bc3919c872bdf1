// Stand-in for the Chat SDK (sdk.chat.*): the Firebase network module. Its root path becomes the
// folder of every path in ChatStore's database tree.
package sdk.chat.firebase.adapter.module;

import android.content.Context;
import sdk.chat.core.dao.ChatStore;
import sdk.chat.core.module.AbstractModule;

/**
 * Keeps the three flags without reading them, and activate only sets ChatStore's root path; the
 * library's module also installs its Firebase network adapter.
 */
public class FirebaseModule extends AbstractModule {
    public String firebaseRootPath = "";
    public boolean disableClientProfileUpdate, enableCompatibilityWithV4, developmentModeEnabled;

    public static FirebaseModule builder() {
        return new FirebaseModule();
    }

    public FirebaseModule setFirebaseRootPath(String path) {
        firebaseRootPath = path;
        return this;
    }

    public FirebaseModule setDisableClientProfileUpdate(boolean v) {
        disableClientProfileUpdate = v;
        return this;
    }

    public FirebaseModule setEnableCompatibilityWithV4(boolean v) {
        enableCompatibilityWithV4 = v;
        return this;
    }

    public FirebaseModule setDevelopmentModeEnabled(boolean v) {
        developmentModeEnabled = v;
        return this;
    }

    public FirebaseModule build() {
        return this;
    }

    @Override
    public void activate(Context context) {
        ChatStore.rootPath = firebaseRootPath;
    }
}
