/*
 * Shows the VIP store screen, with a list of premium perks and either a purchase button for the
 * VIP offer or the user's current subscription details. The host activity supplies an
 * InAppProductViewModel through OnFragmentInteractionListener. Two sources drive the UI: a
 * LiveData observer registered in onCreate that receives user-subscription responses, and an
 * RxJava stream of the VIP offer subscribed in onViewCreated and disposed in onDestroyView.
 * onResume calls updateView, which asks the view model for the subscription of a premium user;
 * that reply reaches the LiveData observer, which picks between the purchase button and the renew
 * info.
 */
package com.pririlin.moco360.store.view

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Observer

import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.Error
import com.pririlin.moco360.base.model.InternetUtils
import com.pririlin.moco360.base.model.Logger
import com.pririlin.moco360.base.model.ResponseModel
import com.pririlin.moco360.base.model.StringUtils
import com.pririlin.moco360.base.model.WrapperResponseModel
import com.pririlin.moco360.base.view.BaseFragment
import com.pririlin.moco360.store.model.SubscriptionProductModel
import com.pririlin.moco360.store.model.UserSubscriptionModel
import com.pririlin.moco360.store.viewmodel.InAppProductViewModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class SubscriptionProductFragment : BaseFragment() {

    /**
     * Set in onAttach and cleared in onDetach, so every use goes through a null-safe call and does
     * nothing once detached.
     */
    private var mListener: OnFragmentInteractionListener? = null
    private var mDialog: AppCompatDialog? = null
    /**
     * Kept separately from the other perk rows so that updateFreeCoinPerMonth can rewrite its
     * title after the coin count is known.
     */
    private var mPackOfCoinView: PremiumItemListView? = null

    /**
     * Rebuilt in initSubscriber when it is disposed, because a disposed CompositeDisposable
     * immediately disposes anything added to it later.
     */
    private var mCompositeDisposable: CompositeDisposable? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails fast with a RuntimeException when the host does not implement the listener,
        // because the view model and purchase calls come only from the host.
        if (context is OnFragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after onAttach, so mListener is already set; the observer is registered once for
        // each fragment instance, not once for each view.
        initViewModel()
    }

    override fun onResume() {
        super.onResume()
        updateView()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_subscription_product, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Builds the views before subscribing, because the offer stream's callbacks find views
        // through requireView.
        initView()
        initSubscriber()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        disposeSubscriber()
    }

    private fun initViewModel() {
        if (isActivityFinishing()) return
        val vm = mListener?.onGetInAppProductViewModel() ?: return

        // The fragment itself is the lifecycle owner, so the observer is removed only when the
        // fragment is destroyed, not when its view is.
        vm.getUserSubscriptionObserver?.observe(
            this,
            Observer { response: WrapperResponseModel<ResponseModel<UserSubscriptionModel>>? ->
                val userSub = response?.model?.data
                if (userSub != null) {
                    // A non-platinum subscriber gets the renew and free-coin info and no purchase
                    // button. A platinum subscriber gets the VIP offer cached in appShareData, if
                    // one is there.
                    if (!userSub.isPlatinum()) {
                        updateButtonVisibility(View.GONE)
                        updatePremiumInfoView(userSub)
                        updatePremiumInfoViewVisibility(View.VISIBLE)
                    } else {
                        mListener?.onGetInAppProductViewModel()?.appShareData?.vipSubs?.let {
                            updateVipInfo(it)
                        }
                    }
                } else {
                    // A missing data object counts as a failure even when the response carries no
                    // error; requestError then receives null.
                    requestError(response?.error)
                }
            })
    }

    private fun initView() {
        // Both sections start hidden, and only a later response or offer makes one of them
        // visible.
        initContent()
        updateButtonVisibility(View.GONE)
        updatePremiumInfoViewVisibility(View.GONE)
        requireView().findViewById<Button>(R.id.btnCancelSubscription)?.setOnClickListener {
            goToSubscriptionManager()
        }
    }

    private fun initContent() {
        if (isActivityFinishing()) return
        // Applied to the badge, location and camera rows only; the coin row is built without this
        // margin.
        val iconMargin =
            resources.getDimensionPixelSize(R.dimen.premium_item_margin)

        mPackOfCoinView = getContext()?.let {
            // The coin count is not known yet, so the title is formatted with an empty count and
            // filled in later by updateFreeCoinPerMonth.
            val title = getString(
                R.string.premium_get_number_of_coin,
                ""
            )
            val content = getString(R.string.premium_get_number_of_coin_description)
            PremiumItemListView.create(
                it,
                R.drawable.ic_in_app_platinum_product_pack_of_coin,
                title,
                content
            )
        }

        requireView().findViewById<LinearLayout>(R.id.lnContent)?.let { ll ->
            getContext()?.let {
                // The coin row is added first, so it stays at the top of lnContent, above the
                // three fixed perk rows.
                ll.addView(mPackOfCoinView)

                val t1 =
                    getString(R.string.premium_badge)
                val c1 =
                    getString(R.string.premium_badge_description)
                ll.addView(
                    PremiumItemListView.create(
                        it,
                        R.drawable.ic_in_app_product_premium_package,
                        t1,
                        c1,
                        iconMargin
                    )
                )

                val t2 =
                    getString(R.string.premium_change_location)
                val c2 =
                    getString(R.string.premium_change_location_description)
                ll.addView(
                    PremiumItemListView.create(
                        it,
                        R.drawable.ic_in_app_product_change_location,
                        t2,
                        c2,
                        iconMargin
                    )
                )

                val t3 =
                    getString(R.string.premium_camera)
                val c3 =
                    getString(R.string.premium_camera_description)
                ll.addView(
                    PremiumItemListView.create(
                        it,
                        R.drawable.ic_in_app_product_rear_camera,
                        t3,
                        c3,
                        iconMargin
                    )
                )
            }
        }
    }

    private fun initSubscriber() {
        Logger.d("SubscriptionProductFragment -> initSubscribe")
        val vm = mListener?.onGetInAppProductViewModel() ?: return

        // Runs on each new view; after onDestroyView the old container is disposed, so a fresh one
        // is made here.
        if (mCompositeDisposable == null || mCompositeDisposable?.isDisposed == true) {
            mCompositeDisposable = CompositeDisposable()
            Logger.d("SubscriptionProductFragment -> create CompositeDisposable")
        }
        // The stream is subscribed on the io scheduler and observed on the main thread, so the
        // view updates in the callback run on the UI thread.
        mCompositeDisposable?.add(
            vm.appShareData
                .vipSubsObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val offer = it.value
                    if (!isActivityFinishing() && offer != null) {
                        Logger.d("SubscriptionProductFragment -> Vip pack is available: $offer")
                        // A premium user re-requests their subscription through updateView instead
                        // of seeing the offer; a missing pref or user model counts as not premium.
                        val isPremium =
                            (mListener?.onGetInAppProductViewModel()?.appSharedPref?.userModel?.isPremium
                                ?: false)
                        if (isPremium) {
                            updateView()
                        } else {
                            updateVipInfo(offer)
                        }
                    }
                }, {
                    // An RxJava error ends this subscription, so no later offers arrive until the
                    // view is recreated and initSubscriber runs again.
                    Logger.d("SubscriptionProductFragment -> initSubscriber -> error: $it")
                    requestError(null)
                })
        )
    }

    private fun disposeSubscriber() {
        Logger.d("SubscriptionProductFragment -> disposeSubscribe")
        mCompositeDisposable?.let {
            // Disposing both unsubscribes the stream and marks the container disposed, and
            // initSubscriber checks that mark to decide whether to rebuild it.
            it.dispose()
            Logger.d("SubscriptionProductFragment -> dispose CompositeDisposable")
        }
    }

    /**
     * Shows the purchase button and hides the renew info. If updatePurchaseInfoView returns early,
     * the description and visibility changes below still run.
     */
    private fun updateVipInfo(subsPlatinumModel: SubscriptionProductModel) {
        updatePurchaseInfoView(subsPlatinumModel)
        updatePremiumDescription(subsPlatinumModel)
        updateButtonVisibility(View.VISIBLE)
        updatePremiumInfoViewVisibility(View.GONE)
    }

    /**
     * Hides both sections so no stale button or renew info stays visible, then reports the failure
     * on the root layout with a generic message.
     */
    private fun requestError(error: Error?) {
        updateButtonVisibility(View.GONE)
        updatePremiumInfoViewVisibility(View.GONE)

        val clRoot =
            requireView().findViewById<CoordinatorLayout>(R.id.clRoot)
        onResponseError(clRoot, R.string.msg_getting_data_from_server_failed, error)
    }

    private fun updateButtonVisibility(vis: Int) {
        requireView().findViewById<LinearLayout>(R.id.lnPackageType)?.visibility = vis
        requireView().findViewById<PremiumPurchaseButtonView>(R.id.btnPurchaseInfo)?.visibility =
            vis
    }

    private fun updatePurchaseInfoView(spm: SubscriptionProductModel) {
        // An offer without an introductory price does not update the button; the screen re-checks
        // the connection and subscription state through updateView instead.
        if (spm.isOffer && !spm.hasIntroductoryPrice()) {
            updateView()
            return
        }
        requireView().findViewById<PremiumPurchaseButtonView>(R.id.btnPurchaseInfo)
            ?.updateInfo(spm) { v ->
                (v.tag as? SubscriptionProductModel)?.let {
                    mListener?.onBuyProduct(it)
                }
            }

        // For example, freeCoinPerMonth 300 makes the coin row title read with "300" in place of
        // the empty count used at creation.
        updateFreeCoinPerMonth(
            spm.freeCoinPerMonth.toString()
        )
    }

    private fun updatePremiumDescription(spm: SubscriptionProductModel) {
        // New users with an introductory price see that price in the new-user wording; everyone
        // else sees displayPrice in the standard wording.
        if (spm.hasIntroductoryPrice()) {
            requireView().findViewById<TextView>(R.id.tvPremiumDescription)?.text =
                getString(
                    R.string.lb_in_app_premium_description_for_new_user,
                    spm.introductoryPrice()
                )
        } else {
            requireView().findViewById<TextView>(R.id.tvPremiumDescription)?.text =
                getString(
                    R.string.lb_in_app_premium_description,
                    spm.displayPrice()
                )
        }
    }

    private fun updatePremiumInfoView(userSubscription: UserSubscriptionModel) {
        // With no subscription attached, the count is an empty string, so the coin row title keeps
        // a blank count.
        val freeCoin =
            if (userSubscription.subscription == null) ""
            else "${userSubscription.subscription!!.freeCoinPerMonth}"
        // Formats endedAt with the store subscription time format into the renew-on label.
        requireView().findViewById<TextView>(R.id.tvRenewInfo)?.text =
            getString(
                R.string.lb_renew_on,
                StringUtils.formatDate(
                    userSubscription.endedAt,
                    StringUtils.TimeFormat.STORE_SUBSCRIPTION_PERIOD_TIME_FORMAT
                )
            )

        requireView().findViewById<TextView>(R.id.tvPremiumDescription)?.text =
            getString(R.string.lb_your_current_premium_package)
        updateFreeCoinPerMonth(freeCoin)
    }

    private fun updatePremiumInfoViewVisibility(vis: Int) {
        requireView().findViewById<LinearLayout>(R.id.lnPremiumInfo)?.visibility = vis
        requireView().findViewById<TextView>(R.id.tvRenewInfo)?.visibility = vis
    }

    private fun updateFreeCoinPerMonth(numberOfCoin: String) {
        // Replaces the row's whole Info, including the icon, which is a different drawable from
        // the one set in initContent.
        mPackOfCoinView?.setInfo(
            PremiumItemListView.Info(
                R.drawable.ic_in_app_product_pack_of_coin,
                getString(R.string.premium_get_number_of_coin, numberOfCoin),
                getString(R.string.premium_get_number_of_coin_description)
            )
        )
    }

    /**
     * Public, and called from onResume and from the offer stream. With no connection it hides both
     * sections and stops; otherwise only a premium user triggers getUserSubscription, whose result
     * reaches the observer set up in initViewModel.
     */
    fun updateView() {
        if (isActivityFinishing()) return
        if (!InternetUtils.isConnected(activity!!)) {
            updateButtonVisibility(View.GONE)
            updatePremiumInfoViewVisibility(View.GONE)
            return
        }

        val vm = mListener?.onGetInAppProductViewModel() ?: return
        // A non-premium user gets nothing here, because their purchase button comes from the VIP
        // offer stream instead.
        if (vm.appSharedPref?.userModel?.isPremium == true) {
            vm.getUserSubscription()
        }
    }

    interface OnFragmentInteractionListener {
        fun onGetInAppProductViewModel(): InAppProductViewModel?
        fun onOfferInvalid()
        fun onBuyProduct(product: SubscriptionProductModel)
    }

    // Screen name used for tracking
    override fun getScreenName(): String {
        return "VIP store"
    }
}
