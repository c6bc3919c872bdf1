/*
 * Lets the user choose a gender preference of both, female or male. Female can be taken with the
 * daily free calls instead of coins. initView wires each option row to updateView, which repaints
 * the three selection circles and records the pick in mGender. Female and male taps first pass
 * through isEnoughCoin, which calls onShowOutOfCoinDialog when the balance is short. Nothing is
 * saved until the OK button that show() installs is pressed.
 */
package com.pririlin.moco360.main.discover.view

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.pririlin.moco360.R
import com.pririlin.moco360.analytic.DiscoverAnalytic
import com.pririlin.moco360.base.model.AppShareData
import com.pririlin.moco360.base.model.AppSharedPreference
import com.pririlin.moco360.base.model.Gender
import com.pririlin.moco360.base.view.BaseDialog
import com.pririlin.moco360.base.view.HtmlTextView
import com.pririlin.moco360.main.discover.model.InternalProductModel

class FreeFemaleGenderSettingDialog(
    context: Context,
    private val mProduct: InternalProductModel,
    private val mAppSharedPref: AppSharedPreference,
    private val mAppShareData: AppShareData,
    private val mOnEarnMoreFreeCall: () -> Unit,
    private val onShowOutOfCoinDialog: (Gender) -> Unit
) : BaseDialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCancelable(true)

        val setting = mAppSharedPref.setting
        // Reports the stored gender and region to analytics when the dialog is created, before the
        // user changes anything.
        DiscoverAnalytic.setPreferences(setting.settingGender, setting.settingRegional)
    }

    override fun initView() {
        // A null daily task counts as zero free calls for the female check and hides the
        // free-calls-left counter.
        val dailyTask = mAppShareData.dailyTask
        findViewById<ConstraintLayout>(R.id.lnBoth)?.setOnClickListener {
            updateView(Gender.BOTH)
        }
        // Example: with 2 free calls available, female is selected without a coin check. With 0
        // calls or no task, 30 coins against a price of 50 calls onShowOutOfCoinDialog(FEMALE) and
        // keeps the old selection.
        findViewById<ConstraintLayout>(R.id.lnFemale)?.setOnClickListener {
            // Without free calls left, choosing female costs coins
            if (dailyTask?.available ?: 0 <= 0 && !isEnoughCoin(mProduct, Gender.FEMALE)) {
                return@setOnClickListener
            }
            updateView(Gender.FEMALE)
        }
        findViewById<TextView>(R.id.tvNumberFreeLeft)?.apply {
            if (dailyTask != null) {
                text = context.getString(R.string.lb_number_free_left, dailyTask.available)
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }

        }
        findViewById<HtmlTextView>(R.id.tvEarnFreeCall)?.apply {
            // The earn-more link shows only when a daily task exists and its free calls are used
            // up. With no task at all it stays hidden.
            visibility = if (dailyTask != null && dailyTask.available <= 0) View.VISIBLE else View.GONE
            setOnClickListener {
                // The dialog closes before mOnEarnMoreFreeCall runs, so any selection not yet
                // confirmed with OK is dropped.
                dismiss()
                mOnEarnMoreFreeCall()
            }
        }
        findViewById<LinearLayout>(R.id.lnMale)?.setOnClickListener {
            if (!isEnoughCoin(mProduct, Gender.MALE)) {
                return@setOnClickListener
            }
            updateView(Gender.MALE)
        }
        // The label uses priceAsInt, while isEnoughCoin compares against price itself.
        findViewById<TextView>(R.id.tvMalePrice)?.text = mProduct.priceAsInt.toString()
        // Restores the saved gender with no coin or free-call check and sets mGender, so pressing
        // OK unchanged writes back the same value.
        updateView(mAppSharedPref.setting.settingGender)
    }

    override fun getLayout() = R.layout.dialog_free_female_gender_setting

    override fun show() {
        super.show()
        // The OK handler is attached after super.show(). It logs the chosen gender, the current
        // region and the free-feature flag (false when there is no user model), then saves
        // mGender.
        setPositiveButton({
            val setting = mAppSharedPref.setting
            DiscoverAnalytic.trackPreferencesUpdated(
                mGender,
                setting.settingRegional,
                mAppSharedPref.userModel?.isUsedFeaturesFree ?: false
            )
            mAppSharedPref.updateSetting(mGender)
            dismiss()
        }, R.string.lb_ok)
    }

    /**
     * Pending choice. It is BOTH until initView's updateView call replaces it with the saved
     * setting.
     */
    private var mGender = Gender.BOTH
    private fun updateView(gender: Gender) {
        when (gender) {
            Gender.MALE -> {
                findViewById<ImageView?>(R.id.ivBoth)?.setImageResource(R.drawable.shape_report_unselected_circle_bg)
                findViewById<ImageView?>(R.id.ivFemale)?.setImageResource(R.drawable.shape_report_unselected_circle_bg)
                findViewById<ImageView?>(R.id.ivMale)?.setImageResource(R.drawable.shape_report_selected_circle_bg)
            }
            Gender.FEMALE -> {
                findViewById<ImageView?>(R.id.ivBoth)?.setImageResource(R.drawable.shape_report_unselected_circle_bg)
                findViewById<ImageView?>(R.id.ivFemale)?.setImageResource(R.drawable.shape_report_selected_circle_bg)
                findViewById<ImageView?>(R.id.ivMale)?.setImageResource(R.drawable.shape_report_unselected_circle_bg)
            }
            else -> {
                findViewById<ImageView?>(R.id.ivBoth)?.setImageResource(R.drawable.shape_report_selected_circle_bg)
                findViewById<ImageView?>(R.id.ivFemale)?.setImageResource(R.drawable.shape_report_unselected_circle_bg)
                findViewById<ImageView?>(R.id.ivMale)?.setImageResource(R.drawable.shape_report_unselected_circle_bg)
            }
        }
        mGender = gender
    }

    private fun isEnoughCoin(product: InternalProductModel, gender: Gender): Boolean {
        // A missing user model counts as 0 coins, so any positive price fails and a zero price
        // passes.
        val isEnoughCoin = (mAppSharedPref.userModel?.coinAmount ?: 0L) >= product.price
        if (!isEnoughCoin) {
            // A failed check opens the out-of-coin flow for the requested gender itself, so
            // callers only return.
            onShowOutOfCoinDialog.invoke(gender)
        }
        return isEnoughCoin
    }

}
