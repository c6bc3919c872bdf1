/*
 * Lets the user choose a gender preference of both, female or male. Female and male each cost the
 * same product's coins, while both needs no check. Taps on the paid options go through
 * isEnoughCoin, which compares the user's balance with mProduct.price and calls
 * onShowOutOfCoinDialog on a shortfall. Passing taps reach updateView, which repaints the three
 * circles and records the pick in mGender. Nothing is saved until the OK button added in show()
 * writes mGender to mAppSharedPref and dismisses.
 */
package com.pririlin.moco360.main.discover.view

import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.pririlin.moco360.R
import com.pririlin.moco360.analytic.DiscoverAnalytic
import com.pririlin.moco360.base.model.AppSharedPreference
import com.pririlin.moco360.base.model.Gender
import com.pririlin.moco360.base.view.BaseDialog
import com.pririlin.moco360.main.discover.model.InternalProductModel

class GenderSettingDialog(
    context: Context,
    private val mProduct: InternalProductModel,
    private val mAppSharedPref: AppSharedPreference,
    private val onShowOutOfCoinDialog: (Gender) -> Unit
) : BaseDialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCancelable(true)

        val setting = mAppSharedPref.setting
        DiscoverAnalytic.setPreferences(setting.settingGender, setting.settingRegional)
    }

    override fun initView() {
        findViewById<ConstraintLayout>(R.id.lnBoth)?.setOnClickListener {
            updateView(Gender.BOTH)
        }
        findViewById<LinearLayout?>(R.id.lnFemale)?.setOnClickListener {
            // Female has no free-call path here. With 30 coins and a price of 50, the tap only
            // opens the out-of-coin dialog and the selection stays as it was.
            if (!isEnoughCoin(mProduct, Gender.FEMALE)) {
                return@setOnClickListener
            }
            updateView(Gender.FEMALE)
        }
        // Female and male share one product, so both price labels show the same value.
        findViewById<TextView>(R.id.tvFemalePrice)?.text = mProduct.priceAsInt.toString()
        findViewById<LinearLayout>(R.id.lnMale)?.setOnClickListener {
            if (!isEnoughCoin(mProduct, Gender.MALE)) {
                return@setOnClickListener
            }
            updateView(Gender.MALE)
        }
        findViewById<TextView>(R.id.tvMalePrice)?.text = mProduct.priceAsInt.toString()
        // The saved setting is applied without a coin check. A paid gender chosen earlier stays
        // selected even if the balance has since dropped.
        updateView(mAppSharedPref.setting.settingGender)
    }

    override fun getLayout() = R.layout.dialog_gender_setting

    override fun show() {
        super.show()
        // Tracks the confirmed gender with the stored region and the free-feature flag (false
        // without a user model), then saves. Cancelling the dialog skips all of this.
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
     * Pending choice. It starts as BOTH and is overwritten by initView's call to updateView with
     * the saved gender.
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
        // A missing user model means a balance of 0L. For example, 100 coins against a price of
        // 100 passes because the test is >=.
        val isEnoughCoin = (mAppSharedPref.userModel?.coinAmount ?: 0L) >= product.price
        if (!isEnoughCoin) {
            // Runs once per failed tap, with the gender that was requested.
            onShowOutOfCoinDialog.invoke(gender)
        }
        return isEnoughCoin
    }

}
