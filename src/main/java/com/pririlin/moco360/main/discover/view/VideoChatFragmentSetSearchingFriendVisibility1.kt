package com.pririlin.moco360.main.discover.view

import android.view.View
import android.widget.TextView

import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.Gender
import com.pririlin.moco360.base.model.RemoteConfig

/**
 * Must run only while the fragment has a view, since view!! throws otherwise; visibility is a View
 * visibility constant.
 */
internal class VideoChatFragmentSetSearchingFriendVisibility1(val fragment: VideoChatFragment, private val visibility : Int) : Runnable {
    override fun run() {
        var forStartSearchOnPage = false
        // Toggle the action when the searching layout is being hidden
        if (fragment.view!!.findViewById<View>(R.id.iSearchingForFriend)?.visibility == View.VISIBLE && visibility == View.GONE) {
            fragment.mIsActionShowing = false
            fragment.hideEffectList()
            fragment.toggleAction()
        }
        // Toggle searching layout
        fragment.view!!.findViewById<View>(R.id.iSearchingForFriend)?.let { searchingLayout ->
            // Update the layout visibility
            if (searchingLayout.visibility != visibility) {
                // The change-gender text is hidden on any visibility change, whether showing or
                // hiding.
                searchingLayout.visibility = visibility
                // Hide change gender setting text view
                searchingLayout.findViewById<TextView>(R.id.tvChangeGenderSetting)?.visibility = View.GONE
            }
            // Searching friend task view
            searchingLayout.findViewById<SearchingForFriendTaskView>(R.id.sftSearchFriendTask)?.let { sftSearchFriendTask ->
                // Only show the task when the free female section is enabled
                if (RemoteConfig.isFreeFemaleSectionEnabled) {
                    fragment.mViewModel.appSharedPref.let { appSharedPref ->
                        val isVerifiedMale = appSharedPref.userModel?.isVerifiedMale ?: false
                        val userGenderSetting = appSharedPref.setting.settingGender
                        // A null daily task also hides the task view.
                        val dailyTask = fragment.mViewModel.appShareData.dailyTask
                        // Only show this view when verified gender is male, the user chose both genders in the setting and the daily task is not done
                        if (isVerifiedMale && userGenderSetting == Gender.BOTH && dailyTask != null && !dailyTask.isDone) {
                            // Load the girl image
                            sftSearchFriendTask.loadGirlImage(VideoChatFragmentSetSearchingFriendVisibilityGirlList(this))
                            // Show the layout
                            sftSearchFriendTask.visibility = View.VISIBLE
                        } else {
                            // Hide the layout
                            sftSearchFriendTask.visibility = View.GONE
                        }
                    }
                } else {
                    // With the section disabled, the task view is hidden even for verified males.
                    sftSearchFriendTask.visibility = View.GONE
                }
            }
        }
        // Update whether the ViewPager can be swiped
        fragment.mListener?.let { listener ->
            // Swiping is blocked only while the searching layout is visible on page 1
            listener.onUpdateViewPagerSwipeable(!(listener.onGetCurrentPageIndex() == 1 && visibility == View.VISIBLE && !forStartSearchOnPage))
        }
    }
}
