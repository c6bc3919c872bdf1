/*
 * Handles a failed friend search for video chat. When the fragment is hidden, it disconnects the
 * channel. A not-enough-coins error returns the user to the main screen, may refresh the daily
 * task, logs a failed gender-filter purchase, and schedules an out-of-coin dialog 1.5 seconds
 * later. Other errors log the failure with flag false and show a cannot-find-friend message. Every
 * path ends by setting mIsSearchingFriend to false.
 */
package com.pririlin.moco360.main.discover.view

import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Observer
import com.pririlin.moco360.R
import com.pririlin.moco360.analytic.IAPAnalytic
import com.pririlin.moco360.base.model.AppSharedPreference
import com.pririlin.moco360.base.model.Error
import com.pririlin.moco360.base.model.Gender
import com.pririlin.moco360.base.model.RemoteConfig
import com.pririlin.moco360.base.model.ResponseModel
import com.pririlin.moco360.base.model.UserModel
import com.pririlin.moco360.base.model.WrapperResponseModel
import com.pririlin.moco360.base.view.BaseActivity
import com.pririlin.moco360.main.discover.model.DailyTaskModel
import com.pririlin.moco360.main.discover.model.SearchFriendModel
import com.pririlin.moco360.main.discover.viewmodel.VideoChatViewModel

internal class VideoChatFragmentSearchErrorObserver(
	private val fragment: VideoChatFragment,
	private val viewModel: VideoChatViewModel,
) : Observer<WrapperResponseModel<ResponseModel<SearchFriendModel>>> {
	override fun onChanged(model: WrapperResponseModel<ResponseModel<SearchFriendModel>>?) {
		try {
			// Hidden fragment: disconnect and stop, though finally still clears the searching
			// flag.
			if (!fragment.isVisibleToUser()) {
				fragment.disconnectChannel()
				return
			}
			val appSharedPref: AppSharedPreference = viewModel.appSharedPref
			val userModel: UserModel? = appSharedPref.userModel
			val settingGender = appSharedPref.setting.settingGender
			val isFriendGenderFree: Boolean = fragment.isFree(
				userModel?.isUsedFeaturesFree ?: false,
				settingGender,
			)
			val freeCallInAppProductModel = viewModel.appShareData.genderInternalProduct
			// A missing gender product gives a price of 0, and that later skips purchase-failure
			// tracking.
			val priceIAM = freeCallInAppProductModel?.price ?: 0f
			// A null model, or one without an error, only clears the searching flag.
			if (model != null && model.hasError()) {
				val activity = fragment.activity
				// A null or finishing activity skips the not-enough-coins handling and falls through to the
				// generic error path.
				if (activity != null && !activity.isFinishing) {
					// Not enough coins: back to main and offer coins
					if (model.errorCode != null && model.errorCode == Error.DO_NOT_ENOUGH_COIN) {
						fragment.goToMainFragment()
						// Refresh the daily task for verified male users
						if (RemoteConfig.isFreeFemaleSectionEnabled) {
							val dailyTaskModel: DailyTaskModel? =
								viewModel.appShareData.dailyTask
							// The task is refetched only when available is above 0, the user is a
							// verified male, and the user has a country code.
							if (dailyTaskModel != null && dailyTaskModel.available > 0) {
							if (userModel?.isVerifiedMale == true) {
								val countryCode = userModel.countryCode
								if (countryCode != null) {
									viewModel.getDailyTask(countryCode)
								}
							}
							}
						}
						// Track the failed gender filter purchase
						if (!isFriendGenderFree
							&& priceIAM > 0
							&& settingGender != Gender.BOTH
						) {
							// Example: not free, price 50, gender FEMALE gives "Filter Gender
							// Female". Gender BOTH or price 0 skips tracking.
							val itemId = if (settingGender == Gender.FEMALE) {
								"Filter Gender Female"
							} else {
								"Filter Gender Male"
							}
							// The final true marks the not-enough-coins path. The other path below passes
							// false.
							IAPAnalytic.trackProductPurchaseFailed(
								"Discover call",
								"IAP",
								itemId,
								priceIAM,
								"Coins",
								true,
							)
						}
						// OPEN OUT OF COIN DIALOG
						if (fragment.mBaseDialog != null && fragment.mBaseDialog?.isShowing == true) {
							// An open dialog blocks a second one, and finally still resets the
							// flag.
							return
						}
						// The runnable checks the activity again because it runs 1.5 s later, when
						// the activity may be gone or finishing.
						val runnable = Runnable {
							run {
								if (fragment.activity is BaseActivity
									&& !fragment.activity?.isFinishing!!
								) {
									val dialog = fragment.onCreateOutOfCoinDialog()
									if (dialog != null) {
										dialog.show()
										// Dismissing the dialog clears mBaseDialog so the guard
										// above allows a later dialog.
										dialog.setOnDismissListener {
											fragment.mBaseDialog = null
											fragment.activity?.onUserInteraction()
										}
									}
									// A null dialog is stored too, which leaves the guard open.
									fragment.mBaseDialog = dialog
								}
							}
						}
						// The return skips the generic error message below.
						fragment.mHandler.postDelayed(runnable, 1500L)
						return
					}
				}
				// Track the failed gender filter purchase
				if (!isFriendGenderFree
					&& priceIAM > 0
					&& settingGender != Gender.BOTH
				) {
					val itemId = if (settingGender == Gender.FEMALE) {
						"Filter Gender Female"
					} else {
						"Filter Gender Male"
					}
					IAPAnalytic.trackProductPurchaseFailed(
						"Discover call",
						"IAP",
						itemId,
						priceIAM,
						"Coins",
						false,
					)
				}
				// Reached for other error codes, and for a not-enough-coins error when the
				// activity is null or finishing. requireView throws if the fragment has no view.
				fragment.onResponseError(
					fragment.requireView()
						.findViewById<CoordinatorLayout>(R.id.clRoot),
					R.string.msg_cannot_find_a_friend_for_video_chat,
					model.error,
					View.OnClickListener { fragment.goToMainFragment() },
				)
			}
		} finally {
			fragment.mIsSearchingFriend = false
		}
	}
}
