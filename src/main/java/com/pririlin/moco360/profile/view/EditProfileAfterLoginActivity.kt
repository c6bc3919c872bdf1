/*
 * Fills in ProfileBaseActivity's hooks. onInitView wires up the gender buttons, a birth-year
 * context menu and the done button, and onGetUserInfoFinished preselects whatever the loaded user
 * already has. On a done click with valid input, onGetUserInfoToUpdate builds the request, and
 * onUpdateUserFinished either moves on to InterestActivity or shows the error. The chosen gender
 * lives in mGender, while the chosen year exists only as the text of tvBirthYear, which
 * getBirthYear parses back. Every change to either one calls updateDoneButton.
 */
package com.pririlin.moco360.profile.view

import android.view.ContextMenu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.Error
import com.pririlin.moco360.base.model.Gender
import com.pririlin.moco360.base.model.MessageUtils
import com.pririlin.moco360.base.model.UserModel
import com.pririlin.moco360.base.view.AnalyticsActivity
import com.pririlin.moco360.interest.view.InterestActivity
import java.util.HashMap

/**
 * Sign-up step 2, "Gender & Age": the new user picks a gender and a birth year, which are saved to
 * the server and the stored user (later sent again when the account is activated), then goes on
 * to choose interests.
 */
class EditProfileAfterLoginActivity : ProfileBaseActivity() {
    /**
     * Null until a gender is chosen. The UI only sets Gender.MALE.value or Gender.FEMALE.value,
     * and while it is null, isValidInfo stays false.
     */
    private var mGender: Int? = null

    /**
     * These are looked up on first use, so they can only be touched after the layout is set; the
     * !! throws if the layout lacks the id.
     */
    private val tvMale by lazy { findViewById<TextView>(R.id.tvMale)!! }
    private val tvFemale by lazy { findViewById<TextView>(R.id.tvFemale)!! }
    private val tvBirthYear by lazy { findViewById<TextView>(R.id.tvBirthYear)!! }

    override fun onCreateContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?) {
        super.onCreateContextMenu(menu, v, menuInfo)
        // Each item's id is the year itself, as in EditProfileActivity.
        for (year in MIN_YEAR until getCurrentYear()) {
            menu.add(0, year, 0, year.toString())
        }
    }

    override fun onContextItemSelected(item: MenuItem): Boolean {
        // The item id is the year itself, so the label becomes a number that getBirthYear can
        // parse.
        tvBirthYear.text = item.itemId.toString()
        updateDoneButton()
        return true
    }

    override fun onInitView() {
        super.onInitView()

        tvMale.setOnClickListener { selectGender(Gender.MALE.value) }
        tvFemale.setOnClickListener { selectGender(Gender.FEMALE.value) }

        val ivBirthYear = findViewById<View>(R.id.ivBirthYear)!!
        registerForContextMenu(ivBirthYear)
        // The icon and the label both open the same menu, which is registered on the icon.
        ivBirthYear.setOnClickListener { openContextMenu(it) }
        tvBirthYear.setOnClickListener { openContextMenu(ivBirthYear) }
        // The placeholder is not a number, so getBirthYear returns 0 until a year is picked.
        tvBirthYear.text = getString(R.string.lb_select)

        getDoneButton().setOnClickListener {
            val userModel = mUserModel
            // Saving needs a chosen gender, a chosen year and a loaded user model; without all
            // three, the click does nothing.
            if (isValidInfo() && userModel != null) {
                userModel.gender = mGender
                userModel.birthYear = getBirthYear()
                updateUser(userModel)
            }
        }
        updateDoneButton()
    }

    /**
     * Passing null removes both highlights and clears the selection.
     */
    private fun selectGender(gender: Int?) {
        mGender = gender
        tvMale.setBackgroundResource(
            if (gender == Gender.MALE.value) R.drawable.shape_edit_profile_gender_selected_bg
            else R.drawable.shape_edit_profile_gender_unselected_bg
        )
        tvFemale.setBackgroundResource(
            if (gender == Gender.FEMALE.value) R.drawable.shape_edit_profile_gender_selected_bg
            else R.drawable.shape_edit_profile_gender_unselected_bg
        )
        updateDoneButton()
    }

    /**
     * 0 while no year is chosen (the select label is shown).
     */
    private fun getBirthYear(): Int = tvBirthYear.text.toString().toIntOrNull() ?: 0

    override fun onGetUserInfoFinished(userModel: UserModel) {
        // A gender or birth year the account already has is preselected.
        selectGender(userModel.gender?.takeIf { it == Gender.MALE.value || it == Gender.FEMALE.value })
        // A year of 0 or less counts as unknown, and the select label stays.
        if (userModel.birthYear > 0) {
            tvBirthYear.text = userModel.birthYear.toString()
        }
        updateDoneButton()
    }

    override fun onGetUserInfoError(throwable: Throwable?) {
        val clRoot = findViewById<View>(R.id.clRoot)!!
        if (throwable is Error) {
            onResponseError(clRoot, R.string.msg_getting_data_from_server_failed, throwable)
        } else {
            MessageUtils.showSnackbar(clRoot, R.string.msg_getting_data_from_server_failed)
        }
    }

    /**
     * Example: gender chosen but label still on the placeholder gives getBirthYear 0, so the
     * result is false.
     */
    override fun isValidInfo(): Boolean = mGender != null && getBirthYear() != 0

    override fun getDoneButton(): View = findViewById<View>(R.id.btnDone)!!

    override fun onGetUserInfoToUpdate(userModel: UserModel): HashMap<String, Any> {
        val requestModel = hashMapOf<String, Any>()
        // Gender is sent only when it is set. The birthdate is always sent, as the user model's
        // birthdayAsSecond derived from the chosen year.
        userModel.gender?.let { requestModel["gender"] = it }
        requestModel["birthdate"] = userModel.birthdayAsSecond
        return requestModel
    }

    override fun onUpdateUserFinished(isSuccess: Boolean, throwable: Throwable?) {
        if (isSuccess) {
            // The interests screen is opened with the done label as its argument.
            InterestActivity.startActivity(this, getString(R.string.lb_done))
        } else {
            val clRoot = findViewById<View>(R.id.clRoot)!!
            if (throwable is Error) {
                onResponseError(clRoot, R.string.msg_sending_data_to_server_failed, throwable)
            } else {
                MessageUtils.showSnackbar(clRoot, R.string.msg_sending_data_to_server_failed, 0)
            }
        }
    }

    override fun getLayout(): Int {
        return R.layout.activity_edit_profile_after_login
    }

    override fun getScreenName(): String? {
        return AnalyticsActivity.SCREEN_EDIT_PROFILE_AFTER_LOGIN
    }
}
