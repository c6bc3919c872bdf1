// Stand-in for Google Sign-In's SignInHubActivity (must be declared in the app's manifest): it
// signs in at once with this install's account and finishes with RESULT_OK. The account id is a
// UUID made once per install (SharedPreferences); the ID token is "google-" + id and the email and
// name are made from the id.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

public class SignInHubActivity extends Activity {
    public static final String EXTRA_ACCOUNT_ID = "signin.account.id";
    public static final String EXTRA_ACCOUNT_ID_TOKEN = "signin.account.idToken";
    public static final String EXTRA_ACCOUNT_EMAIL = "signin.account.email";
    public static final String EXTRA_ACCOUNT_NAME = "signin.account.displayName";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences("google_sign_in", MODE_PRIVATE);
        String id = prefs.getString("account_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("account_id", id).apply();
        }
        String shortId = id.substring(0, 8);
        setResult(RESULT_OK, new Intent()
                .putExtra(EXTRA_ACCOUNT_ID, id)
                .putExtra(EXTRA_ACCOUNT_ID_TOKEN, "google-" + id)
                .putExtra(EXTRA_ACCOUNT_EMAIL, "user." + shortId + "@gmail.example")
                .putExtra(EXTRA_ACCOUNT_NAME, "Google User " + shortId));
        finish();
    }
}
