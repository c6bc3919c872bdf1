package com.pririlin.socialmedia.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.pririlin.socialmedia.SocialMediaLoginManager
import com.pririlin.socialmedia.viewmodel.LoginViewModel

/**
 * A screen without layout that runs one provider's sign-in through its view model and finishes
 * with the result SocialMediaLoginManager.onActivityResult reads: RESULT_OK with IS_SUCCESS and
 * the UserAccount under DATA, RESULT_OK with IS_SUCCESS false and the EXCEPTION, or
 * RESULT_CANCELED when the user backs out.
 */
abstract class BaseLoginActivity<VM : LoginViewModel>(private val vmClass: Class<VM>) :
    FragmentActivity() {

    protected lateinit var mViewModel: VM

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewModel = ViewModelProviders.of(this).get(vmClass)
        setUpViewModel(mViewModel)
        mViewModel.isCancel.observe(this, Observer { cancel ->
            if (cancel == true) finishWithResult(Activity.RESULT_CANCELED, null)
        })
        mViewModel.exception.observe(this, Observer { ex ->
            finishWithResult(
                Activity.RESULT_OK,
                Intent().putExtra(SocialMediaLoginManager.IS_SUCCESS, false)
                    .putExtra(SocialMediaLoginManager.EXCEPTION, ex)
            )
        })
        mViewModel.userAccount.observe(this, Observer { account ->
            if (account != null) {
                finishWithResult(
                    Activity.RESULT_OK,
                    Intent().putExtra(SocialMediaLoginManager.IS_SUCCESS, true)
                        .putExtra(SocialMediaLoginManager.DATA, account)
                )
            }
        })
        // The provider's sign-in starts once. After a re-creation its result is still to come.
        if (savedInstanceState == null) {
            mViewModel.signIn(this)
        }
    }

    /**
     * Called on every creation, before sign-in starts, for view models that need the activity.
     */
    protected open fun setUpViewModel(viewModel: VM) {}

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mViewModel.onActivityResult(requestCode, resultCode, data)
    }

    private fun finishWithResult(resultCode: Int, data: Intent?) {
        setResult(resultCode, data)
        finish()
    }
}
