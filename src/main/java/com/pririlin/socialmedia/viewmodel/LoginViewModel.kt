/*
 * Holds login state in observable LiveData fields; the sign-in, sign-out and activity-result
 * methods have empty bodies and do nothing unless overridden.
 */
package com.pririlin.socialmedia.viewmodel

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.pririlin.socialmedia.model.UserAccount

open class LoginViewModel : ViewModel() {

    var isCancel = MutableLiveData<Boolean>()
    var exception = MutableLiveData<Exception>()

    /**
     * The account type is nullable, so observers may receive null.
     */
    var userAccount = MutableLiveData<UserAccount?>()

    open fun signIn(activity: Activity) {}

    open fun signOut() {}

    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
}
