/*
 * Lets the user edit first name, last name, birth year and interests, built on hooks of
 * ProfileBaseActivity. onGetUserInfoFinished fills the fields from the loaded user and asks the
 * view model for the interests. The observer registered in onInitViewModel then stores the
 * selected ids and the display text. Birth year comes from a context menu of years, and interests
 * come back from InterestActivity under request code 1021. Done checks the names, asks for
 * confirmation, copies the fields into mUserModel and calls updateUser. onUpdateUserFinished
 * closes with RESULT_OK on success or shows an error.
 */
package com.pririlin.moco360.profile.view

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.ContextMenu
import android.view.MenuItem
import android.view.View

import androidx.lifecycle.Observer

import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.Error
import com.pririlin.moco360.base.model.MessageUtils
import com.pririlin.moco360.base.model.StringUtils
import com.pririlin.moco360.base.model.UserModel
import com.pririlin.moco360.base.model.WrapperResponseModel
import com.pririlin.moco360.base.view.ConfirmDialog
import com.pririlin.moco360.interest.view.InterestActivity
import com.pririlin.moco360.profile.model.UserInterestResponseModel
import kotlinx.android.synthetic.main.activity_edit_profile.*

class EditProfileActivity : ProfileBaseActivity() {
  // Current interest selection, filled from the server response or from InterestActivity's result
  // and handed to the base class through getSelectedInterestIds and getSelectedInterestNames.
  private var mSelectedInterestIds: ArrayList<Long>? = null
  private var mSelectedInterestName = ""

  override fun onCreateContextMenu(
          menu: ContextMenu?,
          v: View?,
          menuInfo: ContextMenu.ContextMenuInfo?
  ) {
    super.onCreateContextMenu(menu, v, menuInfo)
    // Each item uses the year itself as its id, so onContextItemSelected can show itemId directly;
    // until leaves out the current year.
    for (year in MIN_YEAR until getCurrentYear()) {
      menu?.add(0, year, 0, year.toString())
    }
  }

  override fun onContextItemSelected(item: MenuItem?): Boolean {
    // Falls back to the select label when there is no item id; that label does not parse as a
    // number, so isValidBirthYear then returns false.
    tvBirthYear.text = item?.itemId?.toString() ?: getDefaultBirthYear()
    updateDoneButton()
    return true
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // A cancelled or failed result leaves the current selection untouched.
    if (resultCode != Activity.RESULT_OK) {
      return
    }

    when (requestCode) {
      // Must match the request code passed to InterestActivity.startActivityForResult in
      // onInitView.
      1021 -> {
        data?.let { intent ->
          if (intent.hasExtra("INTENT_INTEREST_SELECTED_ID")) {
            // Each extra is applied only if present, so a result carrying only names keeps the
            // previous id list.
            mSelectedInterestIds =
                    intent.getSerializableExtra("INTENT_INTEREST_SELECTED_ID") as
                            ArrayList<Long>
          }
          if (intent.hasExtra("INTENT_INTEREST_SELECTED_NAME")) {
            mSelectedInterestName =
                    intent.getStringExtra("INTENT_INTEREST_SELECTED_NAME")
                            ?: ""
            etInterests?.text = mSelectedInterestName
          }
        }
      }
    }
  }

  override fun onGetUserInfoFinished(userModel: UserModel) {
    etFirstName?.setText(userModel.firstName)
    etLastName?.setText(userModel.lastName)

    tvUserIdValue?.text = userModel.userName

    // A birthYear of 0 or less counts as unset and shows the select label instead.
    tvBirthYear?.text =
            String.format("%s", if (userModel.birthYear > 0) userModel.birthYear else getDefaultBirthYear())
    tvMale?.setBackgroundResource(
            if (userModel.isMale) {
              R.drawable.shape_edit_profile_gender_selected_bg
            } else R.drawable.shape_edit_profile_gender_unselected_bg
    )

    tvFemale?.setBackgroundResource(
            if (userModel.isFemale) {
              R.drawable.shape_edit_profile_gender_selected_bg
            } else R.drawable.shape_edit_profile_gender_unselected_bg
    )

    // Interests load separately, and their result arrives through userInterestObserver.
    mViewModel.getUserInterest(userModel.id)
    updateDoneButton()
  }

  override fun onGetUserInfoError(throwable: Throwable?) {
    if (throwable is Error) {
      onResponseError(clRoot, R.string.msg_getting_data_from_server_failed, throwable)
    } else {
      MessageUtils.showSnackbar(clRoot, R.string.msg_getting_data_from_server_failed)
    }
  }

  // Both names must be non-empty and the birth-year text must parse to a nonzero number.
  override fun isValidInfo(): Boolean {
    return etFirstName.text.isNotEmpty()
            && etLastName.text.isNotEmpty()
            && isValidBirthYear()
  }

  override fun getDoneButton(): View {
    return btnDone
  }

  override fun onUpdateUserFinished(isSuccess: Boolean, throwable: Throwable?) {
    if (isSuccess) {
      setResult(Activity.RESULT_OK)
      finish()
    } else {
      if (throwable is Error) {
        onResponseError(clRoot, R.string.msg_sending_data_to_server_failed, throwable)
      } else {
        MessageUtils.showSnackbar(clRoot, R.string.msg_sending_data_to_server_failed, 0)
      }
    }
  }

  override fun onGetUserInfoToUpdate(userModel: UserModel): HashMap<String, Any?> {
    val requestModel = hashMapOf<String, Any?>()
    requestModel["first_name"] = userModel.firstName
    requestModel["last_name"] = userModel.lastName
    requestModel["birthdate"] = userModel.birthdayAsSecond

    return requestModel
  }

  override fun getSelectedInterestIds(): ArrayList<Long>? {
    return mSelectedInterestIds
  }

  override fun getSelectedInterestNames(): String {
    return mSelectedInterestName
  }

  override fun onInitViewModel() {
    super.onInitViewModel()
    mViewModel.userInterestObserver.observe(this,
            Observer<WrapperResponseModel<UserInterestResponseModel>> { response ->
              if (response != null && response.hasModel()) {
                response.model?.let { model ->
                  if (!model.data.isNullOrEmpty()) {
                    // Interests from the server replace any earlier selection, including one
                    // returned by InterestActivity.
                    mSelectedInterestIds = response.model?.getSelectedInterestIds() ?: arrayListOf()
                    // asString() is called unlimited, so every interest name is shown.
                    mSelectedInterestName = response.model?.asString() ?: ""
                    StringUtils.applyHtmlToTextView(etInterests, mSelectedInterestName)
                    return@Observer
                  }
                }
              }
              // Missing or empty interest data is reported as an error
              onResponseError(clRoot, R.string.msg_sending_data_to_server_failed, response?.error)
            })
  }

  override fun onInitView() {
    super.onInitView()
    initToolbarView()

    // Registering the view lets openContextMenu build the year menu for it on click.
    registerForContextMenu(ivBirthYear)

    ivBirthYear?.setOnClickListener {
      openContextMenu(it)
    }

    val textWatcher = object : TextWatcher {
      override fun afterTextChanged(s: Editable?) {
        updateDoneButton()
      }

      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
      }

      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
      }
    }

    etFirstName?.addTextChangedListener(textWatcher)
    etLastName?.addTextChangedListener(textWatcher)

    // Name lengths are checked before the dialog opens, and isValidInfo is checked again after
    // confirmation, so an unset birth year stops the update without any message.
    btnDone.setOnClickListener {
      val firstName = etFirstName?.text.toString()
      val lastName = etLastName?.text.toString()

      if (!isValidFirstLastNameLength(firstName, lastName)) return@setOnClickListener

      ConfirmDialog(this).apply {
        show()
        setMessage(R.string.msg_save_change)
        setNegativeButton(View.OnClickListener {
          dismiss()
        })
        setPositiveButton(View.OnClickListener {
          dismiss()
          if (isValidInfo()) {
            val userModel = mUserModel
            userModel?.let { model ->
              // Read before the dialog: inside apply, etFirstName would be looked up in the dialog.
              model.firstName = firstName
              model.lastName = lastName
              // Would be 0 if the text failed to parse, but isValidInfo has just required a
              // nonzero value.
              model.birthYear = getBirthYearSafety()

              updateUser(model)
            }
          }
        })
      }
    }

    tvEditInterest?.setOnClickListener {
      // Passes the current ids so the picker can preselect them, or an empty list when none are
      // known yet.
      InterestActivity.startActivityForResult(
              this,
              getString(R.string.lb_done),
              mSelectedInterestIds ?: arrayListOf(),

              1021)
    }
  }

  private fun isValidBirthYear(): Boolean {
    // 0 doubles as "not chosen", because the select label and any other text that isn't a number
    // parse to 0 in getBirthYearSafety.
    return getBirthYearSafety() != 0
  }

  private fun getBirthYearSafety(): Int {
    return try {
      Integer.parseInt(tvBirthYear?.text.toString())
    } catch (exception: Exception) {
      0
    }
  }

  private fun getDefaultBirthYear(): String {
    return getString(R.string.lb_select)
  }

  override fun getLayout(): Int {
    return R.layout.activity_edit_profile
  }

  override fun getScreenName(): String {
    return "User edit basic"
  }
}
