/*
 * Shows a user profile as the signed-in user's own profile, a friend or a stranger, and runs the
 * friend actions around it. The launch helpers put the user id, the mode name and optional
 * blocked-user data into the intent. getDataFromIntent keeps the blocked part, and onInitView
 * wires the clicks, the photo strip and the notification receiver. Each fetched UserModel goes
 * through onGetUserInfoFinished, which fills the header, resets the mode and the button
 * visibility, and starts the photo and interest loads. Observers registered in onInitViewModel
 * handle each server action's result, update mProfileType, mBlockedUserModel and the shown user,
 * and send broadcasts so other screens refresh.
 */
package com.pririlin.moco360.profile.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.util.Pair
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.pririlin.moco360.R
import com.pririlin.moco360.analytic.IAPAnalytic
import com.pririlin.moco360.base.model.BaseModel
import com.pririlin.moco360.base.model.BlockedUserModel
import com.pririlin.moco360.base.model.BroadcastUtil
import com.pririlin.moco360.base.model.ImageUtils
import com.pririlin.moco360.base.model.MessageUtils
import com.pririlin.moco360.base.model.PhotoModel
import com.pririlin.moco360.base.model.UserModel
import com.pririlin.moco360.base.view.AppBottomSheetDialog
import com.pririlin.moco360.base.view.BaseRecyclerViewAdapter
import com.pririlin.moco360.base.view.ImageViewerActivity
import com.pririlin.moco360.base.view.SpaceItemDecorder
import com.pririlin.moco360.main.discover.model.InternalProductModel
import com.pririlin.moco360.main.discover.view.OutgoingVideoChatActivity
import com.pririlin.moco360.profile.viewmodel.ProfileViewModel
import com.pririlin.moco360.setting.view.GeneralActivity
import com.pririlin.moco360.store.view.AddFriendConfirmationDialog
import kotlinx.android.synthetic.main.activity_profile.*

class ProfileActivity : ProfileBaseActivity() {
    companion object {
        /**
         * Opens another user's profile. isFriend only sets the starting mode, which
         * onGetUserInfoFinished later replaces with the server's friend flag. A baseModel goes
         * into the intent only when it is non-null, and getDataFromIntent keeps it only if it is a
         * BlockedUserModel.
         */
        fun startActivity(context: Context, userId: Long, isFriend: Boolean, baseModel: BaseModel? = null) {
            val intent = Intent(context, ProfileActivity::class.java).apply {
                putExtra("INTENT_USER_ID", userId)
                putExtra("INTENT_PROFILE_TYPE", (if (isFriend) ProfileType.Friend else ProfileType.Stranger).name)
                if (null != baseModel)
                    putExtra("INTENT_PROFILE_DATA", baseModel)
            }
            context.startActivity(intent)
        }

        /**
         * Opens the signed-in user's own profile. The intent carries no user id, only the
         * MyProfile mode.
         */
        fun startActivity(context: Context) {
            val intent = Intent(context, ProfileActivity::class.java).apply {
                putExtra("INTENT_PROFILE_TYPE", ProfileType.MyProfile.name)
            }
            context.startActivity(intent)
        }

        /**
         * Puts in the same extras as the first helper, minus the profile data, and starts the
         * screen for a result. onBackClick always returns RESULT_OK to the caller.
         */
        fun startActivityForResult(activity: Activity, userId: Long, isFriend: Boolean, requestCode: Int) {
            val intent = Intent(activity, ProfileActivity::class.java).apply {
                putExtra("INTENT_USER_ID", userId)
                putExtra("INTENT_PROFILE_TYPE", (if (isFriend) ProfileType.Friend else ProfileType.Stranger).name)
            }
            activity.startActivityForResult(intent, requestCode)
        }

        /**
         * Request codes for the two edit screens. onActivityResult reloads the profile only for
         * these two codes, and only on RESULT_OK.
         */
        private const val UPDATE_PROFILE_REQUEST_CODE = 3000
        private const val UPDATE_PHOTO_REQUEST_CODE = 3001
    }

    private lateinit var mAdapter: ProfilePhotoAdapter
    private lateinit var mViewManager: RecyclerView.LayoutManager

    // Holds the last sheet built by showFriendAction, so that its Cancel button can dismiss it.
    var mAppBottomSheetDialog: AppBottomSheetDialog? = null
    // A non-null value means the shown user is blocked. It hides Add friend in
    // updateAddFriendAction and swaps Block for Unblock in the action sheet. It is set from the
    // intent or the block response, and it is cleared after an unblock.
    var mBlockedUserModel: BlockedUserModel? = null

    override fun onDestroy() {
        // Unregisters before super, pairing with the registration made in onInitView.
        unregisterReceivedNotificationReceiver()
        super.onDestroy()
    }

    override fun getScreenName(): String? {
        return if (isMyProfile()) "User profile" else "Other profile"
    }

    override fun getLayout(): Int {
        return R.layout.activity_profile
    }

    override fun getDataFromIntent() {
        super.getDataFromIntent()
        // The first getSerializableExtra call only checks the type. Any BaseModel subtype other
        // than BlockedUserModel leaves the field null.
        mBlockedUserModel = if (intent.hasExtra("INTENT_PROFILE_DATA")
                && intent.getSerializableExtra("INTENT_PROFILE_DATA") is BlockedUserModel)
            intent.getSerializableExtra("INTENT_PROFILE_DATA") as BlockedUserModel else null
    }

    override fun onGetUserInfoFinished(userModel: UserModel) {
        // The own-profile mode never changes here. For other users the server's isFriend flag
        // overrides the launch mode: a user opened as Friend who has since unfriended becomes
        // Stranger.
        if (!isMyProfile())
            mProfileType = if (userModel.isFriend) ProfileType.Friend else ProfileType.Stranger

        //Avatar
        ImageUtils.loadImage(ivAvatar, userModel.avatarUrl, DiskCacheStrategy.AUTOMATIC, R.drawable.ic_edit_photo_place_holder)

        //Full name
        tvFullName?.text = userModel.getDisplayName(isDisplayFullName())
        // Premium users get the badge color and a trailing badge icon. Other users get white text
        // and no icon, so styling left over from an earlier user is reset.
        tvFullName?.setTextColor(if (userModel.isPremium) ContextCompat.getColor(this, R.color.badge_color) else ContextCompat.getColor(this, R.color.white))
        tvFullName?.setCompoundDrawablesWithIntrinsicBounds(0, 0, if (userModel.isPremium) R.drawable.ic_premium_badge_in_name else 0, 0)

        //Age and gender
        tvAgeGender?.let {
            // The verified badge needs both flags to be false. A user with a pending verification,
            // or one who wants to join, shows age and gender without the badge.
            val isVerified = !userModel.isVerifiedPending && !userModel.isWantedToJoin
            // Builds "age, gender", with the gender word taken from a string resource chosen by
            // isMale.
            val ageGender = String.format("%s, %s", userModel.age, getString(if (userModel.isMale) R.string.gender_male else R.string.gender_female))
            it.text = ageGender
            it.setCompoundDrawablesWithIntrinsicBounds(0, 0, if (isVerified) R.drawable.ic_profile_gender_verified else 0, 0)
        }

        //My ID
        ivID?.visibility = if (isMyProfile()) View.VISIBLE else View.GONE
        tvUserIdValue?.let {
            it.visibility = if (isMyProfile()) View.VISIBLE else View.GONE
            it.text = userModel.userName
        }

        //Country name
        tvCountry?.text = userModel.countryName

        //Mark as favourite
        ivMarkFavourite?.setImageDrawable(if (userModel.isFavouriteFriend) AppCompatResources.getDrawable(this, R.drawable.ic_profile_marked_favourite) else AppCompatResources.getDrawable(this, R.drawable.ic_profile_mark_favourite))

        // Passes the real friend status, which lets updateAddFriendAction show Add friend, the
        // pending label or Accept/Decline for strangers.
        updateActionsVisibility(mProfileType, userModel.friendStatus)

        // Get User's Photo
        getUserPhotos(userModel.id)

        // Get User's Interest
        getUserInterests(userModel.id)

        // Only the own profile gets a toolbar title; other profiles get an empty one.
        setToolbarTitle(if (isMyProfile()) getString(R.string.lb_my_profile) else "")

        //Vip pkg banner
        updateVipPgkBanner(userModel)
    }

    override fun onGetUserInfoError(throwable: Throwable?) {
        // On a load failure all action controls become invisible rather than gone, so the layout
        // keeps its space. The send-message icon stays gone.
        updateActionsVisibility(View.INVISIBLE)
        // Errors of the app's Error type go through onResponseError with their details. Any other
        // throwable only shows a generic snackbar.
        if (throwable is com.pririlin.moco360.base.model.Error)
            onResponseError(clRoot, R.string.msg_getting_data_from_server_failed, throwable)
        else MessageUtils.showSnackbar(clRoot, R.string.msg_getting_data_from_server_failed)
    }

    // This screen edits nothing itself. It contributes no fields for an update, ignores update
    // results, has no done button and always reports its info as valid.
    override fun onGetUserInfoToUpdate(userModel: UserModel): HashMap<String, Any?> {
        return HashMap()
    }

    override fun onUpdateUserFinished(isSuccess: Boolean, throwable: Throwable?) {
    }

    override fun getDoneButton(): View? {
        return null
    }

    override fun onBackClick(v: View) {
        // Always returns RESULT_OK, so a caller that used startActivityForResult can refresh after
        // any visit.
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun isValidInfo(): Boolean {
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled edit changes nothing, so no reload is done.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            UPDATE_PROFILE_REQUEST_CODE, UPDATE_PHOTO_REQUEST_CODE -> {
                // Reloads the info, photos and interests for mUserId after either edit screen
                // reports success.
                getUserInfo(isMyProfile())
                getUserPhotos(mUserId)
                getUserInterests(mUserId)
            }
        }
    }

    override fun onInitView() {
        super.onInitView()

        // Paired with unregisterReceivedNotificationReceiver in onDestroy. Incoming notifications
        // arrive in onReceivedNotification.
        registerReceivedNotificationReceiver()

        initToolbarView()
        // The adapter starts empty; photoListObserver fills it once getUserPhotos returns.
        mAdapter = ProfilePhotoAdapter(ArrayList())
        mAdapter.setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener<PhotoModel> {
            override fun onItemClick(view: View, obj: PhotoModel, position: Int) {
                // Opens the viewer on the tapped photo and passes the whole adapter list, so
                // swiping in the viewer follows the strip's order.
                openImageViewerActivity(view, mAdapter.data, position)
            }
        })
        mViewManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        rvPhotos?.let {
            it.layoutManager = mViewManager
            it.adapter = mAdapter
            it.addItemDecoration(
                SpaceItemDecorder(
                    it.resources.getDimensionPixelSize(R.dimen.default_spacing), SpaceItemDecorder.Orientation.HORIZONTAL))
        }

        // -1 means the friend status is not known yet. The add-friend controls stay hidden until
        // onGetUserInfoFinished passes the real status.
        updateActionsVisibility(mProfileType, -1)

        ivEditProfile?.setOnClickListener { startActivityForResult(Intent(this, EditProfileActivity::class.java), UPDATE_PROFILE_REQUEST_CODE) }
        ivUpdateAvatar?.setOnClickListener { startActivityForResult(Intent(this, EditPhotoActivity::class.java), UPDATE_PHOTO_REQUEST_CODE) }
        ivMoreAction?.setOnClickListener { showFriendAction() }
        // Add friend has three paths. A user flagged isUsedFeaturesFree adds at once, for free.
        // Otherwise a cached add-friend product opens the fee dialog. Otherwise the product is
        // fetched by the id stored in settings.
        btnAddFriend?.setOnClickListener {
            mUserModel?.let { userModel ->
                val currentUser = mViewModel.appSharedPref.userModel
                if (null != currentUser && currentUser.isUsedFeaturesFree) {
                    addFriend(userModel, isFree = true)
                } else {
                    val addFriendProduct = mViewModel.appShareData.addFriendInternalProduct
                    if (null != addFriendProduct) {
                        val addFriendMessage = getString(
                            R.string.lb_add_friend_fee,
                            addFriendProduct.priceAsInt.toString()
                        )
                        showAddFriendConfirmationDialog(
                            this,
                            userModel,
                            addFriendProduct,
                            addFriendMessage,
                            mViewModel
                        )
                    } else {
                        // With no product id in the stored settings, only the settings are
                        // fetched. getSettingObserver saves them, and the user must tap again to
                        // reach the fee dialog.
                        val addFriendProductId = mViewModel.appSharedPref.setting.settingModel?.getAddFriendProductId()
                        if (addFriendProductId != null) {
                            showProgressBar()
                            // The user model is sent along, so internalProductObserver can take it
                            // back from expectedData when it opens the dialog.
                            mViewModel.getInternalProduct(addFriendProductId, userModel)
                        } else mViewModel.getSetting()
                    }
                }
            }
        }

        ivMarkFavourite?.setOnClickListener {
            // Only friends can be marked. The type sent is 1 to mark and 0 to unmark, chosen from
            // the current isFavouriteFriend.
            mUserModel?.let { userModel ->
                if (userModel.isFriend) {
                    markUserAsFavourite(userModel.id,
                        if (!userModel.isFavouriteFriend) 1 else 0)
                }
            }
        }

        ivCallFriend?.setOnClickListener {
            mUserModel?.let { user ->
                OutgoingVideoChatActivity.startActivity(this, user)
            }
        }

        ivAvatar?.setOnClickListener {
            // Does nothing when the user or the avatar is null. Otherwise the viewer opens on a
            // one-item list holding the avatar.
            mUserModel?.avatar?.let { avatar ->
                openImageViewerActivity(it, arrayListOf(avatar), 0)
            }
        }

        btnAccept?.setOnClickListener {
            mUserModel?.let { user ->
                showProgressBar()
                // Uses a fee of 0 when no add-friend product is cached, and treats the request as
                // not free when no user is stored.
                val friendRequestFee = mViewModel.appShareData.addFriendInternalProduct?.price ?: 0f
                val isFree = mViewModel.appSharedPref.userModel?.isUsedFeaturesFree ?: false
                // getScreenName never returns null in this class, so the non-null assertion cannot
                // throw.
                mViewModel.acceptFriendRequest(user.id, isFree, getScreenName()!!, friendRequestFee, user.id)
            }
        }

        btnDecline?.setOnClickListener {
            mUserModel?.let { user ->
                showProgressBar()
                mViewModel.declineFriendRequest(user.id, user.id)
            }
        }

        ivSetting?.let {
            // The settings entry is shown only on the own profile.
            it.visibility = if (isMyProfile()) View.VISIBLE else View.GONE
            it.setOnClickListener { startActivity(Intent(this, GeneralActivity::class.java)) }
        }
    }

    override fun onReceivedNotification(type: Int, intent: Intent?) {
        // Notification types 0 to 3 refetch the profile; other types are ignored. The unfriend and
        // block broadcasts sent from this screen use types 3 and 2.
        when (type) {
            in 0..3 -> getUserInfo(isMyProfile())
        }
    }

    // Resets each action control to the default for the mode and hides all friend-request
    // controls. updateAddFriendAction then shows the right one again for a stranger whose status
    // is known.
    private fun updateActionsVisibility(profileType: ProfileType, friendStatus: Int) {
        ivEditProfile?.visibility = if (profileType == ProfileType.MyProfile) View.VISIBLE else View.GONE
        ivUpdateAvatar?.visibility = if (profileType == ProfileType.MyProfile) View.VISIBLE else View.GONE
        ivCallFriend?.visibility = if (profileType == ProfileType.Friend) View.VISIBLE else View.GONE
        ivSendMessage?.visibility = View.GONE
        ivMarkFavourite?.visibility = if (profileType == ProfileType.Friend) View.VISIBLE else View.GONE
        ivMoreAction?.visibility = if (profileType == ProfileType.Friend || profileType == ProfileType.Stranger) View.VISIBLE else View.GONE
        btnAccept?.visibility = View.GONE
        btnDecline?.visibility = View.GONE
        btnAddFriend?.visibility = View.GONE
        tvPendingRequest?.visibility = View.GONE

        // This checks mProfileType rather than the profileType argument. Callers always pass
        // the current type.
        if (profileType == ProfileType.Stranger && friendStatus != -1) updateAddFriendAction(mProfileType, friendStatus)
    }

    // Sets the same visibility on every action control except two: the send-message icon stays
    // gone, and the pending-request label is left as it was.
    private fun updateActionsVisibility(visibility: Int) {
        ivEditProfile?.visibility = visibility
        ivUpdateAvatar?.visibility = visibility
        ivCallFriend?.visibility = visibility
        ivSendMessage?.visibility = View.GONE
        ivMarkFavourite?.visibility = visibility
        ivMoreAction?.visibility = visibility
        btnAccept?.visibility = visibility
        btnDecline?.visibility = visibility
        btnAddFriend?.visibility = visibility
    }

    private fun updateVipPgkBanner(userModel: UserModel) {
        // The banner shows only on the own profile of a user who is neither premium nor a verified
        // female. In every other case the pager is hidden.
        if (userModel.isPremium
            || !isMyProfile() || userModel.isVerifiedFemale) {
            vpPremiumPager?.visibility = View.GONE
            return
        }

        // Four pages, each made of an icon resource, a title string and a description string.
        val items = listOf(
            PremiumItemInfo(R.drawable.ic_profile_region_pref, getString(R.string.premium_change_location), getString(R.string.premium_regional_preferences)),
            PremiumItemInfo(R.drawable.ic_profile_mountain_of_coin, getString(R.string.premium_mountain_of_coin), getString(R.string.premium_mountain_of_coin_description)),
            PremiumItemInfo(R.drawable.ic_profile_rear_camera, getString(R.string.premium_camera), getString(R.string.premium_camera_description)),
            PremiumItemInfo(R.drawable.ic_profile_hide_age_location, getString(R.string.premium_hide_age_and_location), getString(R.string.premium_hide_age_and_location_description))
        )

        vpPremiumPager?.let {
            it.visibility = View.VISIBLE
            // The page count is read lazily from items, and the listener renders each
            // PremiumItemInfo.
            it.bindingView({ items.size }, VipBannerPageListener(it, this, items), false)
            it.autoPlay { VipBannerAutoPlayCallback() }
        }

    }

    class PremiumItemInfo(val icon: Int, val title: String, val description: String)

    override fun onInitViewModel() {
        super.onInitViewModel()
        mViewModel.photoListObserver.observe(this, Observer { response ->
            var photoList = response?.model?.data
            // An empty list is handled like null: nothing is set, and the error path runs only if
            // the response carries an error.
            if (photoList != null && photoList.isNotEmpty()) {
                photoList.removeAt(0) // Remove avatar
                mAdapter.setData(photoList, true)
            } else if (response != null && response.hasError())
                onResponseError(clRoot, R.string.msg_getting_data_from_server_failed, response.error)
        })

        mViewModel.userInterestObserver.observe(this, UserInterestObserver(this))

        mViewModel.deleteFriendObserver.observe(this, Observer { response ->
            dismissProgressBar()
            // A friend status of 0 marks success. Because it compared equal to 0 it is non-null,
            // so the non-null assertions that follow hold.
            if (null != response && response.model?.data?.friendStatus == 0) {
                mProfileType = ProfileType.Stranger
                updateActionsVisibility(mProfileType, response.model?.data?.friendStatus!!)
                onGetUserInfoResponse(response.model?.data!!, false)
                // sendUnfriendBroadcast also removes the id from the shared friend ids before it
                // broadcasts.
                sendUnfriendBroadcast(mUserId)
                MessageUtils.showCenterToast(layoutInflater.inflate(R.layout.toast_unfriend_sent, null, false))
                return@Observer
            }

            if (null != response && response.hasError())
                onResponseError(clRoot, R.string.msg_sending_data_to_server_failed, response.error)
        })

        mViewModel.blockUserObserver.observe(this, Observer { response ->
            dismissProgressBar()
            // A returned blockedUser marks success. Storing the response data in mBlockedUserModel
            // hides the add-friend button and makes the sheet offer Unblock.
            if (null != response && null != response.model?.data?.blockedUser) {
                mProfileType = ProfileType.Stranger
                mBlockedUserModel = response.model?.data
                updateActionsVisibility(mProfileType, response.model?.data?.blockedUser?.friendStatus!!)
                onGetUserInfoResponse(response.model?.data?.blockedUser!!, false)

                // The blocked user id is broadcast only when expectedData is a Long. The
                // block-type notification is sent either way.
                if (null != response.expectedData && response.expectedData is Long)
                    BroadcastUtil.sendBroadcast(this, "RECEIVER_BLOCKED_USER", hashMapOf("INTENT_BLOCKED_USER_ID" to response.expectedData as Long))
                sendBlockFriendBroadcast(mUserId)
                MessageUtils.showCenterToast(layoutInflater.inflate(R.layout.toast_block_user_sent, null, false))
                return@Observer
            }

            if (null != response && response.hasError())
                onResponseError(clRoot, R.string.msg_sending_data_to_server_failed, response.error)
        })

        mViewModel.deleteBlockedUsersObserver.observe(this, Observer { response ->
            dismissProgressBar()
            // Unlike the other observers, every outcome except success reaches onResponseError,
            // even a null response.
            if (null != response && null != response.model?.isSuccess && response.model?.isSuccess!!) {
                mProfileType = ProfileType.Stranger
                mBlockedUserModel = null

                // mBlockedUserModel is cleared before the refetch, so the fresh info can show Add
                // friend again for this stranger.
                getUserInfo(isMyProfile())
                MessageUtils.showCenterToast(layoutInflater.inflate(R.layout.toast_white_unblock_user_sent, null, false))
                return@Observer
            }

            onResponseError(clRoot, R.string.msg_sending_data_to_server_failed, response?.error)
        })

        mViewModel.reportUserObserver.observe(this, Observer { response ->
            dismissProgressBar()
            if (null != response && null != response.model?.isSuccess && response.model?.isSuccess!!) {
                MessageUtils.showCenterToast(layoutInflater.inflate(R.layout.toast_white_report_sent, null, false))
                return@Observer
            }

            if (null != response && response.hasError())
                onResponseError(clRoot, R.string.msg_sending_data_to_server_failed, response.error)
        })

        mViewModel.addFriendObserver.observe(this, Observer { response ->
            dismissProgressBar()
            val receiver = response?.model?.data?.receiver
            val friendStatus =response?.model?.data?.toFriendStatus()
            // Success counts only when the data maps to friend status 1. The receiver is then
            // shown with status 1, so updateAddFriendAction shows the pending-request label.
            if (response?.model?.isSuccess == true && receiver != null && friendStatus != null && friendStatus == 1) {
                receiver.friendStatus = 1
                mProfileType = ProfileType.Stranger
                updateActionsVisibility(mProfileType, friendStatus)
                onGetUserInfoResponse(receiver, false)
                MessageUtils.showCenterToast(
                    layoutInflater.inflate(
                        R.layout.toast_white_friend_request_sent,
                        null,
                        false
                    )
                )
            } else if (response != null && response.hasError())
                onResponseError(clRoot, R.string.msg_getting_data_from_server_failed, response.error)

            // Runs after success, error and empty responses alike, so other screens refetch user
            // info after every add-friend attempt.
            sendBroadcastForGettingUserProfile()
        })

        mViewModel.markUserAsFavouriteObserver.observe(this, Observer { response ->
            dismissProgressBar()
            if (null != response && null != response.model?.isSuccess && response.model?.isSuccess!! && response.expectedData is Int) {
                // The requested type sets the new status: type 1 gives 4 and type 0 gives 3. The
                // icon and toast then follow isFavouriteFriend read back from that model. For
                // example, marking a friend sends 1, which sets the status to 4.
                mUserModel?.friendStatus = if (response.expectedData as Int == 1) 4 else 3
                val userModel = mUserModel
                ivMarkFavourite?.setImageDrawable(if (userModel?.isFavouriteFriend == true) AppCompatResources.getDrawable(this, R.drawable.ic_profile_marked_favourite) else AppCompatResources.getDrawable(this, R.drawable.ic_profile_mark_favourite))
                MessageUtils.showCenterToast(layoutInflater.inflate(if (userModel?.isFavouriteFriend == true) R.layout.toast_white_added_to_favourite_list else R.layout.toast_white_removed_from_favourite_list, null, false))
                // Sends id 0 when no user is loaded.
                BroadcastUtil.sendBroadcast(this, "RECEIVER_MARK_AS_FAVOURITE_CHANGE", hashMapOf("INTENT_USER_ID" to (userModel?.id ?: 0), "INTENT_IS_FAVOURITE" to (userModel?.isFavouriteFriend == true)))
                return@Observer
            }

            if (null != response && response.hasError())
                onResponseError(clRoot, R.string.msg_sending_data_to_server_failed, response.error)
        })

        mViewModel.getSettingObserver.observe(this, Observer { response ->
            response?.model?.data?.let {
                mViewModel.appSharedPref.updateSetting(it)
            }
        })

        mViewModel.internalProductObserver.observe(this, Observer { response ->
            if (response?.model?.data != null && response.expectedData is UserModel) {
                // The dialog opens only when a product came back and expectedData is the UserModel
                // passed to getInternalProduct. If the activity is finishing, the observer returns
                // before the dialog.
                if (isFinishing) return@Observer
                val user = response.expectedData as UserModel
                val addFriendMessage = getString(
                    R.string.lb_add_friend_fee,
                    response.model?.data!!.priceAsInt.toString()
                )
                showAddFriendConfirmationDialog(
                    this,
                    user,
                    response.model?.data!!,
                    addFriendMessage,
                    mViewModel
                )
            }
            dismissProgressBar()
        })

        mViewModel.acceptFriendRequestObserver.observe(this, Observer { response ->
            try {
                // On success the shown user becomes a friend with status 3, rendered locally
                // without a refetch. The accepted id is broadcast only if expectedData is a Long.
                if (null != response && null != response.model?.isSuccess && response.model?.isSuccess!!) {
                    mProfileType = ProfileType.Friend
                    updateFriendStatusSuccess(3)
                    sendBroadcastForGettingUserProfile()
                    if (response.expectedData is Long)
                        sendAcceptedFriendRequestBroadcast(response.expectedData as Long)
                    return@Observer
                }
                if (response != null && response.hasError())
                    onResponseError(clRoot, R.string.msg_getting_data_from_server_failed, response.error)
            } finally {
                dismissProgressBar()
            }
        })

        mViewModel.declineFriendRequestObserver.observe(this, Observer { response ->
            try {
                if (null != response && null != response.model?.isSuccess && response.model?.isSuccess!!) {
                    // Declining sets the status to 0 and the mode to Stranger, so Add friend shows
                    // again.
                    mProfileType = ProfileType.Stranger
                    updateFriendStatusSuccess(0)
                    sendBroadcastForGettingUserProfile()
                    sendDeclinedFriendRequestBroadcast()
                    return@Observer
                }
                if (response != null && response.hasError())
                    onResponseError(clRoot, R.string.msg_getting_data_from_server_failed, response.error)
            } finally {
                dismissProgressBar()
            }
        })
    }

    private fun isUnfriendActionVisible(): Boolean {
        // A missing user counts as not a friend.
        return mUserModel?.isFriend ?: false
    }

    private fun isUnblockActionVisible(): Boolean {
        return mBlockedUserModel != null
    }

    private fun isBlockActionVisible(): Boolean {
        return !isUnblockActionVisible()
    }

    // Full names are shown to friends and on the own profile. Other profiles get
    // getDisplayName(false).
    private fun isDisplayFullName(): Boolean {
        return isUnfriendActionVisible() || isMyProfile()
    }

    private fun showFriendAction() {
        // The action sheet is only for other users' profiles.
        if (isMyProfile()) return
        val builder = AppBottomSheetDialog.Builder(this)
            .setLayout(R.layout.view_friend_profile_action)
            .setBackgroundColor(android.R.color.transparent)
            .addCallback(R.id.btnCancel, object : View.OnClickListener {
                override fun onClick(view: View?) {
                    if (null != mAppBottomSheetDialog)
                        mAppBottomSheetDialog?.dismiss()
                }
            })
            .addCallback(R.id.btnUnfriend, UnfriendClickListener(this))
            .addCallback(R.id.btnReport, ReportClickListener(this))
            .addCallback(R.id.btnBlock, BlockClickListener(this))
            .addCallback(R.id.btnUnblock,
                UnblockClickListener(this)
            )
        // Block and Unblock are complementary, so exactly one of them is hidden. vUnblockDivider
        // is hidden in both branches, so it never shows.
        if (!isUnfriendActionVisible()) {
            builder.addHideView(R.id.btnUnfriend)
            builder.addHideView(R.id.vUnfriendDivider)
        }
        if (!isBlockActionVisible()) {
            builder.addHideView(R.id.btnBlock)
            builder.addHideView(R.id.vUnblockDivider)
        }
        if (!isUnblockActionVisible()) {
            builder.addHideView(R.id.btnUnblock)
            builder.addHideView(R.id.vUnblockDivider)
        }
        mAppBottomSheetDialog = builder.build()
        mAppBottomSheetDialog?.show()
    }

    private fun getUserInterests(userId: Long) {
        mViewModel.getUserInterest(userId)
    }

    private fun getUserPhotos(userId: Long) {
        mViewModel.getUserPhotos(userId)
    }

    // markUserAsFavouriteObserver dismisses the progress bar shown here.
    private fun markUserAsFavourite(userId: Long, type: Int) {
        showProgressBar()
        mViewModel.markUserAsFavourite(userId, type)
    }

    private fun updateAddFriendAction(profileType: ProfileType, friendStatus: Int) {
        // A non-stranger or a blocked user never gets the add-friend button.
        if (profileType != ProfileType.Stranger || mBlockedUserModel != null) {
            btnAddFriend?.visibility = View.GONE
            return
        }
        // Status 0 shows an enabled Add friend button, 1 the pending-request label, and 2 Accept
        // and Decline. Any other value hides the button.
        when (friendStatus) {
            0 -> {
                btnAddFriend?.let {
                    // Re-enables and restyles the button, since an earlier state may have changed
                    // it.
                    it.isClickable = true
                    it.isEnabled = true
                    it.setTextColor(ContextCompat.getColor(this, R.color.white))
                    it.setText(R.string.lb_add_friend)
                    it.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_profile_add_friend, 0, 0, 0)
                    it.visibility = View.VISIBLE
                }
            }

            1 -> tvPendingRequest?.visibility = View.VISIBLE
            2 -> {
                btnAccept?.visibility = View.VISIBLE
                btnDecline?.visibility = View.VISIBLE
                btnAddFriend?.visibility = View.GONE
            }
            else -> btnAddFriend?.visibility = View.GONE
        }
    }

    private fun sendUnfriendBroadcast(friendId: Long) {
        mViewModel.appShareData.removeFriendId(friendId)
        sendActionOnUserBroadcast(3, friendId)
    }

    private fun sendBlockFriendBroadcast(friendId: Long) {
        sendActionOnUserBroadcast(2, friendId)
    }

    // The unfriend (3) and block (2) notifications share this receiver action; the type and friend
    // id travel as extras.
    private fun sendActionOnUserBroadcast(type: Int, friendId: Long) {
        BroadcastUtil.sendBroadcast(this, "RECEIVER_RECEIVED_NOTIFICATION", hashMapOf(
            "NOTIFICATION_TYPE" to type,
            "NOTIFICATION_FRIEND_ID" to friendId
        ))
    }

    private fun sendAcceptedFriendRequestBroadcast(friendId: Long) {
        BroadcastUtil.sendBroadcast(this, "RECEIVER_ACCEPTED_FRIEND_REQUEST", hashMapOf("INTENT_ACCEPTED_FRIEND_REQUEST_USER_ID" to friendId))
    }

    private fun sendDeclinedFriendRequestBroadcast() {
        BroadcastUtil.sendBroadcast(this, "RECEIVER_DECLINED_FRIEND_REQUEST")
    }

    private fun openImageViewerActivity(view: View, photoList: ArrayList<PhotoModel>, selectedPosition: Int) {
        // Pairs the tapped view with the transition name, so the viewer can animate from it.
        val options = Pair(view, "VIEW_NAME_IMAGE")
        ImageViewerActivity.startActivity(
            this, photoList, selectedPosition, options
        )
    }

    // Updates the cached user and renders it again without a network call. If no user is cached
    // yet, it falls back to a full fetch.
    private fun updateFriendStatusSuccess(friendStatus: Int) {
        mUserModel?.friendStatus = friendStatus
        if (mUserModel != null)
            onGetUserInfoResponse(mUserModel!!, false)
        else getUserInfo(false)
    }

    private fun sendBroadcastForGettingUserProfile() {
        BroadcastUtil.sendBroadcast(this, "RECEIVER_GET_USER_INFO")
    }

    private fun showAddFriendConfirmationDialog(context: Context, userModel: UserModel, product: InternalProductModel, message: String, vm: ProfileViewModel) {
        // The first callback confirms and sends a paid add-friend request. The second records a
        // failed coin purchase for this screen and opens the out-of-coin dialog if one is created.
        AddFriendConfirmationDialog(context, product, message, vm.appSharedPref,
            {
                addFriend(userModel, isFree = false)
            },
            {
                IAPAnalytic.trackProductPurchaseFailed(
                    getScreenName()!!,
                    "IAP",
                    "Add Friend",
                    product.price,
                    "Coins",
                    true
                )
                val coinStoreDialog = onCreateOutOfCoinDialog()
                coinStoreDialog?.show()
            }).show()
    }

    private fun addFriend(userModel: UserModel, isFree: Boolean) {
        showProgressBar()
        // Sends the same screen name that getScreenName returns.
        mViewModel.addFriend(userModel, if (isMyProfile()) "User profile" else "Other profile", isFree)
    }

}
