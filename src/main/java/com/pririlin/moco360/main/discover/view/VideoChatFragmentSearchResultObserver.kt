/*
 * Handles a friend-search result. If the fragment is hidden or an ad or no-interaction dialog is
 * showing, it disconnects. With data, it stores the match, updates participant info, and sets the
 * add-friend button, then connects when the match has a user and otherwise searches again. Missing
 * data shows the cannot-find message. Exceptions trigger another search, and finally clears
 * mIsSearchingFriend.
 */
package com.pririlin.moco360.main.discover.view

import android.view.View
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Observer
import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.ResponseModel
import com.pririlin.moco360.base.model.UserModel
import com.pririlin.moco360.base.model.WrapperResponseModel
import com.pririlin.moco360.main.discover.model.SearchFriendModel
import com.pririlin.moco360.main.discover.viewmodel.VideoChatViewModel

internal class VideoChatFragmentSearchResultObserver(
	private val fragment: VideoChatFragment,
	private val viewModel: VideoChatViewModel,
) : Observer<WrapperResponseModel<ResponseModel<SearchFriendModel>>> {
	override fun onChanged(model: WrapperResponseModel<ResponseModel<SearchFriendModel>>?) {
		try {
			if (!fragment.isVisibleToUser()
				|| fragment.mIsAdShowing || fragment.mIsNotInteractionDialogShowing
			) {
				fragment.disconnectChannel()
				return
			}
			val userModel = viewModel.appSharedPref.userModel
			val data: SearchFriendModel? = model?.model?.data
			if (data != null) {
				fragment.mSearchFriendModel = data
				// The current user is attached to the stored match before participant info is
				// updated.
				fragment.mSearchFriendModel?.currentUserModel = userModel
				val friendModel: UserModel? = fragment.mSearchFriendModel?.user
				fragment.updateParticipantInfo(fragment.mSearchFriendModel, friendModel)
				// Hide add friend button if friend already added
				val actionView: VideoChatRightActionView? = fragment.requireView()
					.findViewById(R.id.ravRightAction)
				if (actionView != null) {
					val addFriendView: TextView? = actionView.ivAddFriend
					if (addFriendView != null) {
						// A friend with a non-zero friendStatus hides the button. Status 0 or a
						// null friend shows it.
						addFriendView.visibility = if (friendModel != null
							&& friendModel.friendStatus != 0) View.GONE else View.VISIBLE
					}
				}
				if (fragment.mSearchFriendModel != null && friendModel != null) {
					fragment.connectChannel(fragment.mSearchFriendModel ?: return)
					return
				}
				// Data without a user does not connect and moves to the next candidate.
				fragment.searchNextFriend()
				return
			}
			// model!! throws on a null model, and the catch turns that into another search.
			fragment.onResponseError(
				fragment.requireView()
					.findViewById<CoordinatorLayout>(R.id.clRoot),
				R.string.msg_cannot_find_a_friend_for_video_chat,
				model!!.error,
				View.OnClickListener { fragment.goToMainFragment() },
			)
		} catch (e: Exception) {
			e.printStackTrace()
			fragment.searchNextFriend()
		} finally {
			fragment.mIsSearchingFriend = false
		}
	}
}
