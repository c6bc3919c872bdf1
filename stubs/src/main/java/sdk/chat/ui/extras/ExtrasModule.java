// Stand-in for the Chat SDK (sdk.chat.*): the UI extras module; it keeps its settings.
package sdk.chat.ui.extras;

import sdk.chat.core.module.AbstractModule;
import sdk.chat.core.session.Configure;

/**
 * Passes a new Config to the caller's callback, then keeps it.
 */
public class ExtrasModule extends AbstractModule {
    public final Config<?> config;

    private ExtrasModule(Config<?> config) {
        this.config = config;
    }

    public static <T> ExtrasModule builder(Configure<Config<T>> configure) {
        Config<T> config = new Config<>();
        configure.with(config);
        return new ExtrasModule(config);
    }

    public static class Config<T> {
        public boolean drawerEnabled = true;

        public Config<T> setDrawerEnabled(boolean v) {
            drawerEnabled = v;
            return this;
        }
    }
}
