// Stand-in for Facebook's login screen (com.facebook.FacebookActivity signs in through Facebook's
// app or site, which can't be reached here). The served LoginManager starts FacebookActivity for
// result; the manifest maps that name to this activity (an activity-alias). It finishes at once
// with RESULT_OK and, in the served result format, a token for this install's user: a UUID kept
// in SharedPreferences, with the token "facebook-" + id and the permissions asked for. The
// served CallbackManager then hands it to the app's FacebookCallback as a LoginResult.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import java.util.UUID;

public class StandInLoginActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getBundleExtra(LoginFragment.REQUEST_KEY);
        LoginClient.Request request = extras == null ? null : extras.getParcelable(LoginFragment.EXTRA_REQUEST);
        if (request == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        SharedPreferences prefs = getSharedPreferences("facebook_stand_in_account", MODE_PRIVATE);
        String id = prefs.getString("user_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("user_id", id).apply();
        }
        AccessToken token = new AccessToken("facebook-" + id, request.getApplicationId(), id,
                request.getPermissions(), null, null, AccessTokenSource.WEB_VIEW, null, null, null);
        Bundle result = new Bundle();
        result.putParcelable(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, token));
        setResult(RESULT_OK, new Intent().putExtras(result));
        finish();
    }
}
