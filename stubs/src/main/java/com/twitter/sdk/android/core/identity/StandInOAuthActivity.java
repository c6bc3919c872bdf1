// Stand-in for Twitter's sign-in screen: finishes at once with RESULT_OK and this install's user,
// a numeric id kept in SharedPreferences, with the token "twitter-" + id.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import java.util.UUID;

public class StandInOAuthActivity extends Activity {
    static final String EXTRA_USER_ID = "user_id";
    static final String EXTRA_TOKEN = "token";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences("twitter_stand_in_account", MODE_PRIVATE);
        long id = prefs.getLong(EXTRA_USER_ID, 0);
        if (id == 0) {
            id = UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE;
            prefs.edit().putLong(EXTRA_USER_ID, id).apply();
        }
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_USER_ID, id).putExtra(EXTRA_TOKEN, "twitter-" + id));
        finish();
    }
}
