// Stand-in for the Chat SDK (sdk.chat.*): login details, here a chat token (see ChatStore.login).
package sdk.chat.core.types;

public class AccountDetails {
    public final String token;

    private AccountDetails(String token) {
        this.token = token;
    }

    public static AccountDetails token(String token) {
        return new AccountDetails(token);
    }
}
