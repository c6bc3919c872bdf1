// Stand-in for the Play Store's update screen (must be declared in the app's manifest), which the
// update flow starts for a result. Its "Update" button (android.R.id.button1) installs the offered
// update and finishes with RESULT_OK, then starts the app again, as the store does once the update
// is installed; Back leaves the update with RESULT_CANCELED.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

public class StandInUpdateActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button update = new Button(this);
        update.setId(android.R.id.button1);
        update.setText("Update");
        update.setOnClickListener(v -> {
            AppUpdateManager.offered = 0;
            setResult(RESULT_OK);
            finish();
            startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        });
        setContentView(update);
    }
}
