/*
 * Loads a user profile and sends edits back through ProfileViewModel. onCreate reads the profile
 * type and user id from the intent, registers the LiveData observers, lets the subclass build its
 * views, then requests either the signed-in user's data or another user's data by id. Fetched
 * models go through onGetUserInfoResponse, which caches the model and id before handing it to the
 * subclass. updateUser sends the subclass's field map and interest ids; the update observer then
 * saves the cached model, refreshes the chat user and hides the progress bar. Subclasses supply
 * the done button, the validation and the update map.
 */
package com.pririlin.moco360.profile.view

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import com.pririlin.moco360.R
import com.pririlin.moco360.analytic.UserAnalytic
import com.pririlin.moco360.base.model.UserModel
import com.pririlin.moco360.base.view.ConfirmDialog
import com.pririlin.moco360.profile.viewmodel.ProfileViewModel
import com.pririlin.moco360.store.view.InAppProductBaseActivity
import java.util.Calendar
import java.util.HashMap

abstract class ProfileBaseActivity : InAppProductBaseActivity<ProfileViewModel>(ProfileViewModel::class.java) {

  companion object {
    const val INTENT_PROFILE_TYPE = "INTENT_PROFILE_TYPE"
    const val INTENT_USER_ID = "INTENT_USER_ID"
    const val INTENT_PROFILE_DATA = "INTENT_PROFILE_DATA"

    /**
     * Background resources that updateDoneButton swaps between as validation passes or fails.
     */
    val DONE_BUTTON_ENABLE_BACKGROUND = R.drawable.shape_green_button_enable_radius_200_bg
    val DONE_BUTTON_DISABLE_BACKGROUND = R.drawable.shape_green_button_disable_radius_200_bg

    const val MAX_FIRST_NAME_LENGTH = 30
    const val MAX_LAST_NAME_LENGTH = 30
    const val MIN_YEAR = 1970
  }

  /**
   * Intent lookup goes by the constant's name through valueOf, not by this Int.
   */
  protected enum class ProfileType(val type: Int) {
    MyProfile(0), Friend(1), Stranger(2);

    val value: Int
      get() = type
  }

  /**
   * Stays 0 when the intent carries no INTENT_USER_ID, and is overwritten by the id of each
   * fetched model.
   */
  var mUserId: Long = 0
  protected var mProfileType = ProfileType.MyProfile
  var mUserModel: UserModel? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // get data from intent
    getDataFromIntent()

    onInitViewModel()

    onInitView()

    // Runs last, so the observers and the subclass's views exist before any response arrives.
    getUserInfo(isMyProfile())
  }

  protected open fun getDataFromIntent() {
    if (intent != null) {
      // The extra holds the constant's name, such as "Friend". A missing extra gives MyProfile and
      // a null value gives Stranger. Any other string makes valueOf throw
      // IllegalArgumentException.
      mProfileType = if (intent.hasExtra(INTENT_PROFILE_TYPE)) ProfileType.valueOf(
          intent.getStringExtra(
              INTENT_PROFILE_TYPE
          ) ?: ProfileType.Stranger.toString()
      ) else ProfileType.MyProfile
      mUserId = intent.getLongExtra(INTENT_USER_ID, 0)
    }
  }

  protected open fun onInitViewModel() {
    mViewModel.updateUserObserver.observe(this, Observer {
      // Anything but an explicit success counts as failure, including a null event, and the
      // throwable is passed on.
      if (it?.model?.isSuccess != true) {
        onUpdateUserFinished(false, it?.throwable)
      } else {
        // Saves mUserModel, which is the last fetched model and not the map sent by updateUser. If
        // nothing has been fetched yet, nothing is saved.
        mUserModel?.apply {
          // save user data in shared preferences
          mViewModel.appSharedPref.setUserModel(this, true)
          UserAnalytic.identify(id.toString())
        }
        onUpdateUserFinished(true)
      }

      // update chat sdk user.
      mViewModel.updateChatSDKUser()

      dismissProgressBar()
    })
    mViewModel.getFriendUserModelObserver.observe(this, Observer {
      // Only a response with data counts; otherwise the subclass gets the throwable, which may be
      // null.
      if (it?.model?.data != null && it.model?.data != null) {
        onGetUserInfoResponse(it.model!!.data!!, false)
      } else {
        onGetUserInfoError(it?.throwable)
      }
    })
    mViewModel.getMyUserModelObserver.observe(this, Observer {
      if (it?.model?.data != null && it.model?.data != null) {
        onGetUserInfoResponse(it.model!!.data!!, true)
      } else {
        onGetUserInfoError(it?.throwable)
      }
    })
  }

  /**
   * Caches the model and its id, so a later getUserInfo(false) asks for the fetched id. Only
   * responses for the signed-in user are written to shared preferences and pushed to the chat
   * user.
   */
  protected fun onGetUserInfoResponse(userModel: UserModel, isMyUserInfo: Boolean) {
    // update my info into share preferences
    if (isMyUserInfo) {
      mViewModel.appSharedPref.setUserModel(userModel, true)
      mViewModel.updateChatSDKUser()
    }
    mUserModel = userModel
    mUserId = userModel.id
    onGetUserInfoFinished(userModel)
  }

  protected fun getUserInfo(isMyProfile: Boolean) {
    if (isMyProfile) {
      mViewModel.getMyUserInfo()
    } else {
      mViewModel.getUserInfo(mUserId)
    }
  }

  /**
   * Does nothing when the subclass returns no button; otherwise enabled state, clickability and
   * background all follow isValidInfo.
   */
  protected open fun updateDoneButton() {
    getDoneButton()?.let {
      val validInfo = isValidInfo()
      it.isEnabled = validInfo
      it.isClickable = validInfo
      if (validInfo) {
        it.setBackgroundResource(DONE_BUTTON_ENABLE_BACKGROUND)
      } else {
        it.setBackgroundResource(DONE_BUTTON_DISABLE_BACKGROUND)
      }
    }
  }

  /**
   * The progress bar shown here is hidden by the update observer once the result arrives, whether
   * it succeeds or fails.
   */
  protected fun updateUser(userModel: UserModel, showProgressBar: Boolean = true) {
    if (showProgressBar) showProgressBar()

    mViewModel.updateUser(onGetUserInfoToUpdate(userModel), getSelectedInterestIds())
  }

  protected fun isValidFirstLastNameLength(firstName: String, lastName: String): Boolean {
    // show error message
    val errorMessage = when {
      // Uses >, so a 30-character name is accepted and 31 is the shortest rejected. The first name
      // is checked first, and only one message is shown.
      firstName.length > MAX_FIRST_NAME_LENGTH -> getString(
          R.string.msg_invalid_first_last_name_length,
          getString(R.string.lb_first_name),
          MAX_FIRST_NAME_LENGTH
      )
      lastName.length > MAX_LAST_NAME_LENGTH -> getString(
          R.string.msg_invalid_first_last_name_length,
          getString(R.string.lb_last_name),
          MAX_LAST_NAME_LENGTH
      )
      else -> null
    }
    // The dialog's OK button only dismisses it. The caller gets false and should not go on to
    // updateUser.
    errorMessage?.let {
      ConfirmDialog(this).apply {
        show()
        setMessage(it)
        setPositiveButton(View.OnClickListener {
          dismiss()
        }, R.string.lb_ok)
      }

      return false
    }

    return true
  }

  protected fun getCurrentYear() = Calendar.getInstance().get(Calendar.YEAR)

  protected fun isMyProfile() = mProfileType == ProfileType.MyProfile

  /**
   * Init your view details
   */
  protected open fun onInitView() {

  }

  /**
   * Return done button view to enable/disable button state
   */
  protected abstract fun getDoneButton(): View?

  /**
   * Return true if all info is available
   */
  protected abstract fun isValidInfo(): Boolean

  /**
   * Return model to get info from view
   */
  protected abstract fun onGetUserInfoToUpdate(userModel: UserModel): HashMap<String, out Any?>

  /**
   * This method will be called when get user info finishes
   */
  protected abstract fun onGetUserInfoFinished(userModel: UserModel)

  /**
   * This method will be called if can't get user info
   */
  protected abstract fun onGetUserInfoError(throwable: Throwable?)

  /**
   * This method will be called when update user info finishes
   */
  protected abstract fun onUpdateUserFinished(isSuccess: Boolean, throwable: Throwable? = null)

  /**
   * Return selected interest ids
   */
  protected open fun getSelectedInterestIds(): List<Long>? = null

  /**
   * Return selected interest names
   */
  protected open fun getSelectedInterestNames(): String? = null

}
