/*
 * Shows the welcome screen and, when its button is tapped, opens the profile editing screen, but
 * only once every permission listed in requirePermissions is granted. If any permission is
 * missing, it asks for them and moves on from onPermissionsGranted instead.
 */
package com.pririlin.moco360.welcome.view

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import com.pririlin.moco360.R
import com.pririlin.moco360.analytic.SocialAnalytic
import com.pririlin.moco360.base.view.BaseViewModelActivity
import com.pririlin.moco360.profile.view.EditProfileAfterLoginActivity
import com.pririlin.moco360.welcome.viewmodel.WelcomeViewModel

class WelcomeActivity : BaseViewModelActivity<WelcomeViewModel>(WelcomeViewModel::class.java) {
    override fun getScreenName(): String? =
        "Welcome"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_welcome)
        initView()

        // Recorded once per creation, so it runs again whenever the activity is recreated.
        SocialAnalytic.trackSignUpInit()
    }

    private fun initView() {
        val btnLetGo: Button? = findViewById(R.id.btnLetGo)
        btnLetGo?.setOnClickListener {
            // When a permission is missing, the click only starts the request and ends here, so
            // the next screen opens from onPermissionsGranted and not from this click.
            if (!isPermissionsGranted()) {
                checkPermissions()
                return@setOnClickListener
            }

            goToGenderAgeScreen()
        }
    }

    private fun goToGenderAgeScreen() {
        val intent = Intent(this@WelcomeActivity, EditProfileAfterLoginActivity::class.java)
        startActivity(intent)
    }

    override fun onPermissionsGranted() {
        super.onPermissionsGranted()

        goToGenderAgeScreen()
    }

    /**
     * Every permission listed here must be granted before the button leads on.
     */
    override fun requirePermissions(): Array<String> {
        return arrayOf(
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }
}
