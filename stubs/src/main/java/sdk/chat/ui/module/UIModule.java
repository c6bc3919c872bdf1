// Stand-in for the Chat SDK (sdk.chat.*): the SDK's UI module; it keeps its settings (the app
// shows its own chat screens).
package sdk.chat.ui.module;

import sdk.chat.core.module.AbstractModule;

public class UIModule extends AbstractModule {
    public boolean publicRoomCreationEnabled, publicRoomsEnabled;

    public static UIModule builder() {
        return new UIModule();
    }

    public UIModule setPublicRoomCreationEnabled(boolean v) {
        publicRoomCreationEnabled = v;
        return this;
    }

    public UIModule setPublicRoomsEnabled(boolean v) {
        publicRoomsEnabled = v;
        return this;
    }

    public UIModule build() {
        return this;
    }
}
