/*
 * Runs the discover screen: a local camera preview fed by frames from the view model's shared
 * capturer, plus the gender, region, effect, VIP, special-offer and daily-task controls. Which
 * controls appear depends on the stored user and on RemoteConfig. The host activity and the parent
 * fragment must implement the two listener interfaces, and most taps are forwarded to them. Data
 * arrives through LiveData observers for the region list and profile updates, and through Rx
 * streams from appShareData that share one CompositeDisposable created in onViewCreated and
 * disposed in onDestroyView. Every dialog stored in mDialog blocks new ones while it is showing
 * and clears the field on dismiss, and a broadcast receiver plus a Handler hide and reshow the
 * hand hint as the main pager moves.
 */
package com.pririlin.moco360.main.discover.view

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.pririlin.moco360.R
import com.pririlin.moco360.analytic.AnalyticPayload
import com.pririlin.moco360.analytic.IAPAnalytic
import com.pririlin.moco360.analytic.UserAnalytic
import com.pririlin.moco360.base.model.AppSharedPreference
import com.pririlin.moco360.base.model.Gender
import com.pririlin.moco360.base.model.Logger
import com.pririlin.moco360.base.model.MessageUtils
import com.pririlin.moco360.base.model.RemoteConfig
import com.pririlin.moco360.base.model.StringUtils
import com.pririlin.moco360.base.view.BaseViewModelFragment
import com.pririlin.moco360.base.view.ImageCountDownView
import com.pririlin.moco360.base.view.ToolbarView
import com.pririlin.moco360.main.discover.model.DailyTaskModel
import com.pririlin.moco360.main.discover.model.InternalProductModel
import com.pririlin.moco360.main.discover.model.RegionalModel
import com.pririlin.moco360.main.discover.viewmodel.DiscoverViewModel
import com.pririlin.moco360.main.model.OfferProductModel
import com.pririlin.moco360.rtc.Facing
import com.pririlin.moco360.rtc.RtcClient
import com.pririlin.moco360.store.model.OneTimeProductModel
import com.pririlin.moco360.store.model.SubscriptionProductModel
import com.pririlin.moco360.store.view.IntroducePropertyDialog
import com.pririlin.moco360.store.view.InAppProductActivity
import com.twilio.video.LocalVideoTrack
import com.twilio.video.VideoCapturer
import com.twilio.video.VideoDimensions
import com.twilio.video.VideoFormat
import com.twilio.video.VideoFrame
import com.twilio.video.VideoPixelFormat
import com.twilio.video.VideoView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList

/**
 * Fragment bound to DiscoverViewModel through the base class. It also acts as a camera-switch
 * listener on rtcClient, but only registers as one when effects are disabled, so preview mirroring
 * is handled here only in that mode.
 */
class DiscoverFragment : BaseViewModelFragment<DiscoverViewModel>(DiscoverViewModel::class.java),
    RtcClient.OnCameraSwitchedListener {

    /**
     * The one dialog this fragment currently owns. Each opener returns early while it is showing,
     * and each dismiss listener resets it to null, so two stored dialogs are never stacked. The
     * out-of-coin dialog is shown without being stored here.
     */
    private var mDialog: AppCompatDialog? = null
    private var mParentListener: OnParentFragmentInteractionListener? = null
    var mListener: OnFragmentInteractionListener? = null
    /**
     * Holds the three Rx subscriptions. A disposed CompositeDisposable immediately disposes
     * anything added to it, which is why initCompositeDisposable replaces it rather than reusing
     * it after onDestroyView.
     */
    var mCompositeDisposable: CompositeDisposable? = null
    /**
     * Created enabled in onCreateView with mCapturer as its source and rendered into vvDiscover.
     * It is released in onDestroyView, so a new view gets a new track.
     */
    private var mLocalVideoTrack: LocalVideoTrack? = null
    private var mCapturer: DiscoverCapturer? = null

    /**
     * Both checks fail fast with a RuntimeException. The receiver is registered here, not per
     * view, so it stays active across view recreation until onDetach.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener)
            this.mListener = context
        else
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        if (parentFragment is OnParentFragmentInteractionListener)
            this.mParentListener = parentFragment as OnParentFragmentInteractionListener
        else
            throw RuntimeException("$parentFragment must implement OnParentFragmentInteractionListener")

        registerViewPagerStateInMainActivityReceiver()
    }

    override fun onDetach() {
        super.onDetach()
        this.mListener = null
        this.mParentListener = null

        unregisterViewPagerStateInMainActivityReceiver()
    }

    /**
     * The capturer and track are built before inflation because initView, called later from
     * onViewCreated, attaches vvDiscover as a renderer of mLocalVideoTrack. If context is null
     * here, both stay null and the preview shows nothing.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        context?.let { ctx ->
            mCapturer = DiscoverCapturer()
            // The track receives frames only after the video library calls
            // DiscoverCapturer.startCapture, which hands it the listener that onVideoFrame
            // forwards to.
            mLocalVideoTrack = LocalVideoTrack.create(ctx, true, mCapturer!!)
            if (!RemoteConfig.isEffectEnable) {
                mViewModel?.let { vm -> vm.rtcClient.addOnCameraSwitchedListener(this) }
            }
        }
        return inflater.inflate(R.layout.fragment_discover, container, false)
    }

    /**
     * The order matters. initView needs the inflated view and the track. initViewModel registers
     * observers against viewLifecycleOwner, which exists only once the view is created.
     * initSubscriber creates the disposable before the streams subscribe.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView()
        initViewModel()

        initSubscriber()

        mViewModel?.let { vm ->
            val userModel = vm.appSharedPref.userModel
            // Only verified males get the property introduction automatically, and only after the
            // host's next checking time has passed. For example, a time 1000 ms before now opens
            // the dialog, while one 1000 ms after now does not.
            if (userModel?.isVerifiedMale ?: false) {
                // Without a listener the fallback time lies in the future, so the dialog is skipped
                if ((mListener?.onNextCheckingTimeInMillis() ?: System.currentTimeMillis() + 10000) < System.currentTimeMillis()) {
                    openIntroducePropertyDialog(view.context)
                }
            }
        }
    }

    /**
     * Subscriptions are disposed first so no Rx callback touches the view while it is being torn
     * down.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        disposeSubscriber()

        // The renderer is removed before release so the track no longer draws into a view that is
        // going away.
        mLocalVideoTrack?.removeRenderer(requireView().findViewById<VideoView>(R.id.vvDiscover))
        mLocalVideoTrack?.release()
        mCapturer = null

        if (!RemoteConfig.isEffectEnable) {
            mViewModel?.rtcClient?.removeOnCameraSwitchedListener(this)
        }
    }

    override fun getScreenName(): String {
        return "Discover setting"
    }

    /**
     * Frames flow into the preview only between onResume and onPause, because the frame listener
     * is attached here and removed in onPause.
     */
    override fun onResume() {
        super.onResume()

        mViewModel?.rtcClient?.let { rtcClient ->
            rtcClient.banuBaCapture.addListener(mFrameListener)
            rtcClient.resumeCamera()
        }

        // Runs on every resume, but the dialog appears only while the stored level-up flag is set.
        showLevelUpDialog()
    }

    override fun onPause() {
        super.onPause()

        // Removing the listener before pausing the camera stops frame forwarding into mCapturer
        // while the screen is not visible.
        mViewModel?.rtcClient?.let { rtcClient ->
            rtcClient.banuBaCapture.removeListener(mFrameListener)
            rtcClient.pauseCamera()
        }
    }

    override fun onCameraSwitched(facing: Facing) {
        if (isActivityFinishing()) {
            return
        }

        // A front-facing camera gives a mirrored preview, and any other facing gives an unmirrored
        // one. When effects are enabled this listener is never registered.
        if (!RemoteConfig.isEffectEnable) {
            requireView().findViewById<VideoView>(R.id.vvDiscover).let { vv ->
                vv?.setMirror(facing == Facing.FRONT)
            }
        }
    }

    //region Private functions
    private fun initView() {
        // Builds the visibility and click wiring for every control from the user model read once
        // here. Later Rx emissions can override the VIP icon and the daily-task views.
        mViewModel?.let { vm ->
            vm.getFemaleVisibility()
            val userModel = vm.appSharedPref.userModel
            val isSignedInAsFemale = userModel?.isVerifiedFemale ?: false

            val ivSwitchCamera = requireView().findViewById<ImageView>(R.id.ivSwitchCamera)
            ivSwitchCamera?.let { iv ->
                iv.setOnClickListener {
                    UserAnalytic.trackTapCamera()
                    mListener?.onSwitchCamera()
                }
            }

            // The button is shown only to verified males. A tap does nothing until
            // appShareData.genderInternalProduct has been loaded.
            requireView().findViewById<Button>(R.id.btnGender)?.let { btn ->
                if (userModel?.isVerifiedMale ?: false) {
                    btn.setOnClickListener {
                        mViewModel?.let { vm ->
                            vm.appShareData.genderInternalProduct?.let { genderInternalProduct ->
                                openGenderSettingDialog(genderInternalProduct, vm)
                            }
                        }
                    }

                    btn.visibility = View.VISIBLE
                } else {
                    btn.visibility = View.GONE
                }
            }

            // The cached region list may be empty. In that case openRegionSettingDialog fetches it
            // first, and the regional observer reopens the dialog when the data arrives.
            requireView().findViewById<Button>(R.id.btnRegion)?.let { btn ->
                btn.setOnClickListener {
                    mViewModel?.let { vm ->
                        openRegionSettingDialog(vm.appShareData.regions, vm.appSharedPref)
                    }
                }
            }

            // Showing vBackground turns it into a full-area tap catcher behind the effect list.
            // Tapping it hides the overlay and asks the parent to close the list.
            requireView().findViewById<ImageView>(R.id.btnColorFilter)?.let { btn ->
                btn.setOnClickListener {
                    requireView().findViewById<View>(R.id.vBackground)?.visibility = View.VISIBLE

                    mParentListener?.onShowEffectList()
                }
                btn.visibility = RemoteConfig.getEffectVisibility()
            }
            requireView().findViewById<View>(R.id.vBackground)?.let { v ->
                v.setOnClickListener {
                    requireView().findViewById<View>(R.id.vBackground)?.visibility = View.GONE

                    mParentListener?.onHideEffectList()
                }
            }

            // The overlay starts hidden, so the first tap on the color-filter button is what
            // reveals it.
            requireView().findViewById<View>(R.id.vBackground)?.visibility = View.GONE

            // The preview starts mirrored when effects are disabled, and onCameraSwitched adjusts
            // it afterwards. The track is attached here regardless of the effect setting.
            requireView().findViewById<VideoView>(R.id.vvDiscover)?.let { vv ->
                if (!RemoteConfig.isEffectEnable) {
                    vv.setMirror(true)
                }
                mLocalVideoTrack?.addRenderer(vv)
            }

            requireView().findViewById<HandView>(R.id.hvHand)?.let { hv ->
                hv.showHand { false }
                hv.showHandAnim { true }
                hv.showTooltip { false }
            }

            // The daily-task badge needs the free-female section enabled and a user who is not a
            // verified female. The tap opens task details only once appShareData.dailyTask has
            // been loaded.
            requireView().findViewById<DailyTaskSmallView>(R.id.dlsDailyTaskSmall)?.let { dts ->
                if (RemoteConfig.isFreeFemaleSectionEnabled) {
                    if (!isSignedInAsFemale) {
                        dts.setOnClickListener {
                            mViewModel?.appShareData?.dailyTask?.let { dailyTaskModel ->
                                mListener?.onShowDailyTaskDetail(dailyTaskModel)
                            }
                        }

                        dts.visibility = View.VISIBLE
                    } else {
                        dts.visibility = View.GONE
                    }
                } else {
                    dts.visibility = View.GONE
                }
            }

            // The VIP icon is offered only to verified non-premium males. A tap waits for
            // defaultSubs and passes the user id, which may be null, to the host.
            requireView().findViewById<ImageView>(R.id.ivVip)?.let { iv ->
                val isSignedInAsMale = userModel?.isVerifiedMale ?: false
                val isPremium = userModel?.isPremium ?: false

                if (isSignedInAsMale && !isPremium) {
                    iv.visibility = View.VISIBLE

                    iv.setOnClickListener {
                        mViewModel?.appShareData?.defaultSubs?.let { subsModel ->
                            mListener?.onShowSubscriptionDialog(subsModel, userModel?.id)
                        }
                    }
                } else {
                    iv.visibility = View.GONE
                }
            }

            // Visibility follows the verified-male flag, but the click handler is set in every
            // case. That is harmless because a gone view cannot be tapped.
            requireView().findViewById<ImageView>(R.id.ivIntroduceProperty)?.let { iv ->
                iv.visibility = if (userModel?.isVerifiedMale ?: false) {
                    View.VISIBLE
                } else {
                    View.GONE
                }

                iv.setOnClickListener { view ->
                    openIntroducePropertyDialog(view.context)
                }
            }
        }
    }

    private fun initViewModel() {
        mViewModel?.let { vm ->
            vm.regionalObserver.observe(viewLifecycleOwner, Observer { responseModel ->
                try {
                    val model = responseModel?.model
                    val regionals = model?.data

                    if (regionals != null && regionals.isNotEmpty()) {
                        vm.appShareData.regions = regionals

                        // A default region is written only when none has been saved. The first
                        // region flagged isDefaultSelected wins, and if none is flagged the
                        // setting stays null.
                        if (vm.appSharedPref.setting.settingRegional == null) {
                            var regional: RegionalModel? = null

                            for (reg in regionals) {
                                if (reg.isDefaultSelected) {
                                    regional = reg
                                    break
                                }
                            }

                            regional?.let { temp ->
                                vm.appSharedPref.updateSetting(temp)
                            }
                        }

                        // This completes the empty-list path of openRegionSettingDialog. The fetch
                        // was triggered by the user's tap, so the dialog opens as soon as the
                        // regions load.
                        openRegionSettingDialog(regionals, vm.appSharedPref)
                    }
                } finally {
                    dismissProgressBar()
                }
            })

            vm.updateUserObserver.observe(viewLifecycleOwner, Observer { responseModel ->
                try {
                    // Only an explicit isSuccess true counts as success. A null response or a
                    // false flag both show the failure toast. On success the host is asked to
                    // reload the user model.
                    if (responseModel?.model?.isSuccess == true) {
                        mListener?.onGetUserModel()

                        MessageUtils.showToast(
                            context,
                            getString(R.string.lb_profile_photo_updated),
                            Toast.LENGTH_SHORT
                        )
                    } else {
                        MessageUtils.showToast(
                            context,
                            getString(R.string.msg_sending_data_to_server_failed),
                            Toast.LENGTH_SHORT
                        )
                    }
                } finally {
                    dismissProgressBar()
                }
            })
        }
    }
    //endregion

    //region Subscribe
    private fun initCompositeDisposable() {
        // A null disposable is treated as disposed, so the first call and every call after
        // disposeSubscriber create a fresh container.
        val disposable = mCompositeDisposable?.isDisposed ?: true
        if (disposable) {
            mCompositeDisposable = CompositeDisposable()
            Logger.d("MainActivity -> checkInitCompositeDisposable -> create CompositeDisposable")
        }
    }

    private fun initOneTimeOfferSubscriber() {
        mViewModel?.let { vm ->
            val userModel = vm.appSharedPref.userModel
            // Users flagged isUsedFeaturesFree never subscribe to offers, so icdSpecialOffer keeps
            // whatever visibility its layout gives it.
            if (userModel?.isUsedFeaturesFree ?: false) {
                Logger.d("Discover -> initSubscribe -> This user can use features freely -> return")
                return
            }

            // Work is subscribed on the io scheduler and delivered on the main thread, so every
            // view change below runs on the UI thread.
            vm.appShareData.oneTimeOfferObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ wrapperModel ->
                    if (isActivityFinishing()) {
                        return@subscribe
                    }

                    val isSignedInAsMale = userModel?.isVerifiedMale ?: false

                    // The offer is shown only to verified males when the wrapper holds a value. In
                    // every other case the countdown view is hidden.
                    if (!wrapperModel.isNull && isSignedInAsMale) {
                        requireView().findViewById<ImageCountDownView>(R.id.icdSpecialOffer)?.let { icd ->
                            val item = wrapperModel.value!!

                            // The countdown ends at validTo converted to a Long by
                            // StringUtils.toLong. When it reaches that time the view hides itself,
                            // even if shouldShow had made it visible.
                            icd.endTime({ StringUtils.toLong(item.validTo) }, {
                                icd.visibility = View.GONE
                            })
                            icd.visibility = if (item.shouldShow) {
                                View.VISIBLE
                            } else {
                                View.GONE
                            }

                            // The listener is replaced on each emission, so a tap always opens the
                            // most recent offer.
                            icd.setOnClickListener {
                                mListener?.onShowSpecicalOffer(item)
                            }
                        }
                    } else {
                        requireView().findViewById<ImageCountDownView>(R.id.icdSpecialOffer)?.let { icd ->
                            icd.visibility = View.GONE
                        }
                    }
                }, { error ->
                    Logger.d("Discover -> initSubscriber -> error: $error")

                    if (isActivityFinishing()) {
                        return@subscribe
                    }

                    requireView().findViewById<ImageCountDownView>(R.id.icdSpecialOffer)?.let { icd ->
                        icd.visibility = View.GONE
                    }
                })
                .also { stm ->
                    mCompositeDisposable?.let { cs ->
                        cs.add(stm)
                    }
                }
        }
    }

    /**
     * This stream is subscribed only for verified males with the free-female section enabled, as
     * gated in initSubscriber.
     */
    private fun initDailyTaskSubscriber() {
        Logger.d("MainActivity -> initDailyTaskSubscriber")

        mViewModel?.let { vm ->
            vm.appShareData.dailyTaskObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ stm ->
                    if (isActivityFinishing()) {
                        return@subscribe
                    }

                    val userModel = vm.appSharedPref.userModel
                    val isSignedInAsMale = userModel?.isVerifiedMale ?: false

                    // The user model is re-read on each emission rather than captured at
                    // subscription time, so sign-in changes are reflected.
                    if (stm.value != null && isSignedInAsMale) {
                        val available = stm.value!!

                        requireView().findViewById<DailyTaskSmallView>(R.id.dlsDailyTaskSmall)?.let { dts ->
                            dts.visibility = View.VISIBLE
                            // The exclamation mark stays visible until the task reports isDone.
                            dts.setExclamationVisibility { if (available.isDone) View.GONE else View.VISIBLE }

                            // The host's bonus callback fires on every emission where
                            // isDailyFreeCallAvailable is true, not just once.
                            if (available.isDailyFreeCallAvailable) {
                                mListener?.onShowDailyTaskBonus(available)
                            }
                        }

                        // Negative counts are clamped to zero. For example, an available count of
                        // -2 shows "0", hides the bottom counter and still shows the top one.
                        val freeCall = if (available.available < 0) {
                            0
                        } else {
                            available.available
                        }

                        requireView().findViewById<TextView>(R.id.tvNumberOfFreeFemaleCall)?.let { tv ->
                            tv.text = freeCall.toString()
                            tv.visibility = if (freeCall > 0) View.VISIBLE else View.GONE
                        }
                        requireView().findViewById<TextView>(R.id.tvNumberOfFreeFemaleCallTop)?.let { tv ->
                            tv.text = freeCall.toString()
                            tv.visibility = View.VISIBLE

                            // The top counter forwards taps to the daily-task view, so both share
                            // the single click handler set in initView.
                            tv.setOnClickListener {
                                requireView().findViewById<DailyTaskSmallView>(R.id.dlsDailyTaskSmall)?.let { dts ->
                                    dts.performClick()
                                }
                            }
                        }
                    } else {
                        requireView().findViewById<DailyTaskSmallView>(R.id.dlsDailyTaskSmall)?.let { dts ->
                            dts.visibility = View.GONE
                        }
                        requireView().findViewById<TextView>(R.id.tvNumberOfFreeFemaleCall)?.let { tv ->
                            tv.visibility = View.GONE
                        }
                        requireView().findViewById<TextView>(R.id.tvNumberOfFreeFemaleCallTop)?.let { tv ->
                            tv.visibility = View.GONE
                        }
                    }
                }, { error ->
                    if (isActivityFinishing()) {
                        return@subscribe
                    }

                    requireView().findViewById<DailyTaskSmallView>(R.id.dlsDailyTaskSmall)?.let { dts ->
                        dts.visibility = View.GONE
                    }
                })
                .also { stm ->
                    mCompositeDisposable?.let { cs ->
                        cs.add(stm)
                    }
                }
        }
    }

    /**
     * Emissions with a null value are ignored entirely, leaving the icon as initView left it. The
     * platinum or VIP drawable is chosen from the model.
     */
    private fun initDefaultSubsSubscriber() {
        mViewModel?.let { vm ->
            vm.appShareData.defaultSubsObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ stm ->
                    val subsModel = stm.value

                    if (isActivityFinishing() || subsModel == null) {
                        return@subscribe
                    }

                    val userModel = vm.appSharedPref.userModel
                    val isSignedInAsMale = userModel?.isVerifiedMale ?: false
                    val isPremium = userModel?.isPremium ?: false

                    requireView().findViewById<ImageView>(R.id.ivVip)?.let { iv ->
                        if (isSignedInAsMale && !isPremium) {
                            iv.visibility = View.VISIBLE

                            iv.setImageResource(if (subsModel.isPlatinum()) {
                                R.drawable.ic_discover_platinum
                            } else {
                                R.drawable.ic_discover_vip
                            })
                        } else {
                            iv.visibility = View.GONE
                        }
                    }
                }, { error ->
                    Logger.d("Discover -> initDefaultSubsSubscriber -> error: $error")

                    if (isActivityFinishing()) {
                        return@subscribe
                    }

                    requireView().findViewById<ImageView>(R.id.ivVip)?.let { iv ->
                        iv.visibility = View.GONE
                    }
                })
                .also { stm ->
                    mCompositeDisposable?.let { cs ->
                        cs.add(stm)
                    }
                }
        }
    }

    /**
     * The offer and default-subscription streams are always requested, while the daily-task stream
     * needs both the remote flag and a verified male.
     */
    private fun initSubscriber() {
        Logger.d("Discover -> initSubscribe")

        initCompositeDisposable()
        initOneTimeOfferSubscriber()
        initDefaultSubsSubscriber()

        mViewModel?.let { vm ->
            val userModel = vm.appSharedPref.userModel
            val isSignedInAsMale = userModel?.isVerifiedMale ?: false
            if (RemoteConfig.isFreeFemaleSectionEnabled && isSignedInAsMale) {
                initDailyTaskSubscriber()
            }
        }
    }

    /**
     * After dispose, the field keeps a disposed container. initCompositeDisposable detects that
     * and replaces it on the next view.
     */
    private fun disposeSubscriber() {
        Logger.d("Discover -> disposeSubscribe")

        if (mCompositeDisposable != null) {
            mCompositeDisposable?.let { cs ->
                cs.dispose()
            }
            Logger.d("Discover -> dispose CompositeDisposable")
        }
    }
    //endregion

    //region Open dialog
    private fun openGenderSettingDialog(product: InternalProductModel, vm: DiscoverViewModel) {
        if (isActivityFinishing() || (mDialog != null && mDialog!!.isShowing)) {
            return
        }

        if (RemoteConfig.isFreeFemaleSectionEnabled) {
            mDialog = FreeFemaleGenderSettingDialog(
                activity!!,
                product,
                vm.appSharedPref,
                vm.appShareData,
                {
                    // The free-female variant can jump to the daily task by simulating a tap on
                    // the badge, which reuses the handler set in initView.
                    requireView().findViewById<DailyTaskSmallView>(R.id.dlsDailyTaskSmall)?.let { dts ->
                        dts.performClick()
                    }
                },
                { selectedGender ->
                    val sectionName = if (selectedGender == Gender.FEMALE) {
                        "Filter Gender Female"
                    } else {
                        "Filter Gender Male"
                    }

                    IAPAnalytic.trackProductPurchaseFailed(
                        "Discover call",
                        "IAP",
                        sectionName,
                        product.price,
                        "Coins",
                        true
                    )

                    // The out-of-coin dialog is not stored in mDialog, so it can appear on top of
                    // the gender dialog.
                    onCreateOutOfCoinDialog()?.let { dialog ->
                        dialog.show()
                    }
                }
            ).also { dialog ->
                dialog.show()

                dialog.setOnDismissListener {
                    mDialog = null
                }
            }
        } else {
            mDialog = GenderSettingDialog(
                activity!!,
                product,
                vm.appSharedPref
            ) { selectedGender ->
                val sectionName = if (selectedGender == Gender.FEMALE) {
                    "Filter Gender Female"
                } else {
                    "Filter Gender Male"
                }

                IAPAnalytic.trackProductPurchaseFailed(
                    "Discover call",
                    "IAP",
                    sectionName,
                    product.price,
                    "Coins",
                    true
                )

                onCreateOutOfCoinDialog()?.let { dialog ->
                    dialog.show()
                }
            }
            mDialog?.let { dialog ->
                dialog.show()

                dialog.setOnDismissListener {
                    mDialog = null
                }
            }
        }
    }

    /**
     * With an empty list, this method only shows progress and requests regions. The regional
     * observer calls back into this method with the loaded list.
     */
    private fun openRegionSettingDialog(regions: ArrayList<RegionalModel>,
                                        appSharedPref: AppSharedPreference) {
        if (isActivityFinishing() || (mDialog != null && mDialog!!.isShowing)) {
            return
        }

        if (regions.isEmpty()) {
            showProgressBar()
            mViewModel?.getRegional()
        } else {
            mDialog = RegionalSettingDialog(
                activity!!,
                regions,
                appSharedPref,
                View.OnClickListener {
                    // The subscription purchase is forwarded only when both the VIP and platinum
                    // products are loaded, otherwise the tap does nothing.
                    val vipSubsModel = mViewModel?.appShareData?.vipSubs
                    val platinumSubsModel = mViewModel?.appShareData?.platinumSubs

                    if (vipSubsModel != null && platinumSubsModel != null) {
                        mListener?.onBuySubscription(vipSubsModel, platinumSubsModel)
                    }
                }
            )
            mDialog?.let { dialog ->
                dialog.show()

                dialog.setOnDismissListener {
                    mDialog = null
                }
            }
        }
    }

    /**
     * The dialog's action opens InAppProductActivity with the value 3 and the same context that
     * opened the dialog.
     */
    private fun openIntroducePropertyDialog(context: Context) {
        if (isActivityFinishing() || (mDialog != null && mDialog!!.isShowing)) {
            return
        }

        mDialog = IntroducePropertyDialog(context,
            {
                InAppProductActivity.startActivity(context, 3)
            }
        )
        mDialog?.let { dialog ->
            dialog.show()

            dialog.setOnDismissListener {
                mDialog = null
            }
        }
    }
    //endregion

    //region Get Reward List
    private fun getRewardList() {
        mViewModel?.getRewardList()
    }
    //endregion

    //region Show dialog
    private fun showLevelUpDialog() {
        // When another dialog is showing, this returns before reading the flag, so the level-up
        // dialog waits for a later resume instead of being lost.
        if (isActivityFinishing() || (mDialog != null && mDialog!!.isShowing)) {
            return
        }

        mViewModel?.let { vm ->
            val userModel = vm.appSharedPref.userModel

            if (userModel != null) {
                // The flag is cleared before showing, so the dialog appears once per time the flag
                // is set, even if the user leaves without dismissing it.
                activity?.let { activity ->
                    if (vm.appSharedPref.isShowLevelUp()) {
                        vm.appSharedPref.setShowLevelUp(false)

                        // The bonus coin is read before the reset below. The dialog's share action
                        // posts a link with a localized quote through the share dialog.
                        mDialog = LevelUpDialog(activity, userModel,
                            vm.appSharedPref.getLevelUpBonusCoin()) {
                            val shareLevelUp = ShareLinkContent.Builder()
                                .setContentUrl(Uri.parse("https://share.example/level-up"))
                                .setQuote(activity.getString(R.string.msg_share_level_up))
                                .build()
                            ShareDialog.show(activity, shareLevelUp)
                        }
                        mDialog?.let { dialog ->
                            dialog.show()

                            dialog.setOnDismissListener {
                                mDialog = null
                            }
                        }

                        // The stored bonus is reset to zero right after showing, so a later
                        // level-up starts from zero unless something sets it again.
                        vm.appSharedPref.setLevelUpBonusCoin(0L)
                    }
                }
            }
        }
    }
    //endregion

    //region Capturer
    private val mFrameListener = object : VideoCapturer.Listener {
        override fun onCapturerStarted(success: Boolean) {
        }

        override fun onFrameCaptured(videoFrame: VideoFrame) {
            mCapturer?.onVideoFrame(videoFrame)
        }
    }

    // Feeds frames from the shared camera capturer into the local preview track
    private class DiscoverCapturer : VideoCapturer {
        /**
         * Set only between startCapture and stopCapture. Frames arriving outside that window are
         * dropped silently.
         */
        private var mCapturer: VideoCapturer.Listener? = null

        override fun startCapture(captureFormat: VideoFormat,
                                  capturerListener: VideoCapturer.Listener) {
            Logger.d("DiscoverCapturer -> Twilio -> startCapture")
            this.mCapturer = capturerListener
        }

        override fun stopCapture() {
            Logger.d("DiscoverCapturer -> Twilio -> stopCapture")
            this.mCapturer = null
        }

        /**
         * Three resolutions are offered, all at 30 fps in RGBA_8888, and the video library picks
         * one when it starts capture.
         */
        override fun getSupportedFormats(): MutableList<VideoFormat> {
            val supportedFormat = mutableListOf<VideoFormat>()

            supportedFormat.add(VideoFormat(VideoDimensions.WVGA_VIDEO_DIMENSIONS, 30,
                VideoPixelFormat.RGBA_8888))
            supportedFormat.add(VideoFormat(VideoDimensions.HD_540P_VIDEO_DIMENSIONS, 30,
                VideoPixelFormat.RGBA_8888))
            supportedFormat.add(VideoFormat(VideoDimensions.HD_720P_VIDEO_DIMENSIONS, 30,
                VideoPixelFormat.RGBA_8888))

            return supportedFormat
        }

        override fun isScreencast(): Boolean {
            return true
        }

        /**
         * Called on whatever thread the shared capturer delivers frames on. This forwards without
         * copying or converting.
         */
        fun onVideoFrame(frame: VideoFrame) {
            mCapturer?.onFrameCaptured(frame)
        }
    }
    //endregion

    //region Broadcast receiver
    private val mViewPagerStateInMainActivityReceiver: BroadcastReceiver =
        object : BroadcastReceiver() {
            // Drag and idle are signalled by the presence of extras, not their values. Dragging
            // cancels any pending reshow and hides the hand at once. Idle replaces any pending
            // reshow with a new one 4000 ms later.
            override fun onReceive(context: Context?, intent: Intent?) {
                if (isActivityFinishing()) {
                    return
                }

                if (intent != null) {
                    if (intent.hasExtra("MAIN_ACTIVITY_SCROLL_STATE_DRAGGING")) {
                        mShowHandViewHandler.removeCallbacksAndMessages(null)

                        view?.findViewById<HandView>(R.id.hvHand)?.let { hv ->
                            hv.visibility = View.GONE
                        }
                    } else if (intent.hasExtra("MAIN_ACTIVITY_SCROLL_STATE_IDLE")) {
                        mShowHandViewHandler.removeCallbacksAndMessages(null)

                        mShowHandViewHandler.sendEmptyMessageDelayed(0, 4000)
                    }
                }
            }
        }

    /**
     * The action name is built by StringUtils.formatReceiverAction from the context, so the sender
     * has to format the same base name the same way.
     */
    private fun registerViewPagerStateInMainActivityReceiver() {
        context?.let { ctx ->
            val intentFilter =
                IntentFilter(StringUtils.formatReceiverAction(ctx, "RECEIVER_MAIN_ACTIVITY_VIEW_PAGER_STATE"))
            ctx.registerReceiver(mViewPagerStateInMainActivityReceiver, intentFilter)
        }
    }

    /**
     * Unregistering a receiver that was never registered throws IllegalArgumentException, for
     * example when context was null during attach, and that exception is swallowed here.
     */
    private fun unregisterViewPagerStateInMainActivityReceiver() {
        try {
            context?.let { ctx ->
                ctx.unregisterReceiver(mViewPagerStateInMainActivityReceiver)
            }
        } catch (e: Exception) {}
    }
    //endregion

    //region Handler
    private val mShowHandViewHandler = Handler(Handler.Callback {
        view?.findViewById<HandView>(R.id.hvHand)?.let { hv ->
            hv.visibility = View.VISIBLE
        }
        true
    })
    //endregion

    //region Public function
    fun getActionContainerView(): View? {
        return requireView().findViewById<ConstraintLayout>(R.id.clActionContainer)
    }

    /**
     * Pending reshows are cancelled first. While the effect list is open, pager swiping is
     * disabled and the hand is hidden. Closing the list re-enables swiping and brings the hand
     * back after 4000 ms.
     */
    fun onEffectListVisible(isVisible: Boolean) {
        mShowHandViewHandler.removeCallbacksAndMessages(null)
        mListener?.onUpdateViewPagerSwipeable(!isVisible)

        if (isVisible) {
            requireView().findViewById<HandView?>(R.id.hvHand)?.let { hv ->
                hv.visibility = View.GONE
            }
        } else {
            mShowHandViewHandler.sendEmptyMessageDelayed(0, 4000)
        }
    }
    //endregion

    interface OnFragmentInteractionListener {
        /**
         * Compared with the current time in onViewCreated. A value in the past lets verified males
         * see the property introduction automatically.
         */
        fun onNextCheckingTimeInMillis(): Long
        fun onBuyProduct(productModel: OneTimeProductModel, analyticPayload: AnalyticPayload?)
        fun onBuyProduct(productModel: SubscriptionProductModel, analyticPayload: AnalyticPayload?)
        fun onBuySubscription(vipSubscriptionProduct: SubscriptionProductModel,
                              platinumSubscriptionProduct: SubscriptionProductModel)
        fun onSwitchCamera()
        fun onShowSpecicalOffer(oneTimeOffer: OfferProductModel)
        fun onShowDailyTaskBonus(dailyTask: DailyTaskModel)
        fun onShowDailyTaskDetail(dailyTask: DailyTaskModel)
        fun onShowSubscriptionDialog(subs: SubscriptionProductModel, userId: Long?)
        fun onIsPermissionsGranted(): Boolean
        fun onUpdateViewPagerSwipeable(isSwipeable: Boolean)
        fun onGetUserModel()
    }

    /**
     * Implemented by the parent fragment, which owns the effect list shown over this screen and
     * the shared toolbar and bottom navigation.
     */
    interface OnParentFragmentInteractionListener {
        fun getToolbarView(): ToolbarView?
        fun getBottomView(): AHBottomNavigation?
        fun onShowEffectList()
        fun onHideEffectList()
    }
}
