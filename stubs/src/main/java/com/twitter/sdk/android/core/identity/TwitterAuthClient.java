// Stand-in for Twitter Kit's sign-in client (com.twitter.sdk.android.core.identity.TwitterAuthClient):
// authorize starts StandInOAuthActivity for result instead of Twitter's sign-in; its answer,
// passed back through onActivityResult, becomes the active session given to the callback.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    private static final int REQUEST_CODE = 140;

    private Callback<TwitterSession> pending;

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        pending = callback;
        // Opens StandInOAuthActivity, which answers at once, where Twitter Kit shows Twitter's own
        // sign-in; no server is contacted.
        activity.startActivityForResult(new Intent(activity, StandInOAuthActivity.class), REQUEST_CODE);
    }

    public int getRequestCode() {
        return REQUEST_CODE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || pending == null) return;
        Callback<TwitterSession> callback = pending;
        pending = null;
        if (resultCode != Activity.RESULT_OK || data == null) {
            callback.failure(new TwitterException("Authorize failed."));
            return;
        }
        TwitterSession session = new TwitterSession(
                new TwitterAuthToken(data.getStringExtra(StandInOAuthActivity.EXTRA_TOKEN)),
                data.getLongExtra(StandInOAuthActivity.EXTRA_USER_ID, 0));
        TwitterCore.getInstance().getSessionManager().setActiveSession(session);
        callback.success(new Result<>(session));
    }
}
