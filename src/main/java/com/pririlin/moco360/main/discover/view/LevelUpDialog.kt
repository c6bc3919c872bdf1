/*
 * Shows a cancelable, untitled dialog that announces a user's new level. On creation it fills two
 * avatar views with the same avatar, level badge and level number. It then shows or hides the coin
 * bonus and coupon notice by the user's verified-female flag. The share button runs the caller's
 * callback and then closes the dialog.
 */
package com.pririlin.moco360.main.discover.view

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatDialog

import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.ImageUtils
import com.pririlin.moco360.base.model.UserModel
import com.pririlin.moco360.base.view.UserAvatarView
import com.pririlin.moco360.extention.makeTransparentWindow

class LevelUpDialog(
    context: Context,
    private val mModel: UserModel,
    private val mBonusCoin: Long,
    private val mOnShareToFB: () -> Unit
) :
    AppCompatDialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_level_up)

        makeTransparentWindow()
        setCancelable(true)

        initView()
    }

    private fun initView() {
        val extension = mModel.extension

        findViewById<UserAvatarView>(R.id.uavLarge)?.apply {
            ImageUtils.loadCircleImage(ivUserAvatar, mModel.avatarUrl)
            ImageUtils.loadImage(ivUserLevel, extension.image)
            tvLevel.text = context.getString(R.string.lb_lv, extension.level.toString())
        }

        findViewById<UserAvatarView>(R.id.uavSmall)?.apply {
            ImageUtils.loadCircleImage(ivUserAvatar, mModel.avatarUrl)
            ImageUtils.loadImage(ivUserLevel, extension.image)
            tvLevel.text = context.getString(R.string.lb_lv, extension.level.toString())
        }

        findViewById<TextView>(R.id.tvCoinBonus)?.apply {
            // The coin line is hidden for verified females or when there is no positive bonus; for
            // example, a bonus of 50 for any other user shows the coin text with "50".
            if (mModel.isVerifiedFemale || mBonusCoin <= 0) {
                visibility = View.GONE

            } else {
                text = context.getString(R.string.lb_number_of_coins, mBonusCoin.toString())
            }
        }

        // This notice is shown in exactly the opposite case to the coin line's first condition.
        // The !! makes the layout's tvNewCoupons required; without it this throws.
        findViewById<TextView>(R.id.tvNewCoupons)!!.visibility =
            if (mModel.isVerifiedFemale) View.VISIBLE else View.GONE

        findViewById<Button>(R.id.btnShareFB)?.setOnClickListener {
            // The callback runs before dismiss, so it fires while the dialog is still showing.
            mOnShareToFB.invoke()
            dismiss()
        }

    }
}
