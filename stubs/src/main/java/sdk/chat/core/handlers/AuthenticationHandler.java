// Stand-in for the Chat SDK (sdk.chat.*): login with a chat token and logout, on ChatStore.
package sdk.chat.core.handlers;

import io.reactivex.Completable;
import sdk.chat.core.dao.ChatStore;
import sdk.chat.core.types.AccountDetails;

public class AuthenticationHandler {
    public boolean isAuthenticated() {
        return ChatStore.current() != null;
    }

    /** Resumes the current session; an error if there is none. */
    public Completable authenticate() {
        return Completable.fromAction(() -> {
            if (!isAuthenticated()) throw new IllegalStateException("Not authenticated");
        });
    }

    /** Logs in as the user the token names (see ChatStore.login), creating it if new. */
    public Completable authenticate(AccountDetails details) {
        return Completable.fromAction(() -> ChatStore.login(details.token));
    }

    public Completable logout() {
        return Completable.fromAction(ChatStore::logout);
    }
}
