/*
 * Shows the platinum subscription store screen: a fixed list of perk rows, plus either a purchase
 * panel with price text or, for a current subscriber, a renewal panel. Data arrives two ways. A
 * LiveData observer on the host's InAppProductViewModel, registered in onCreate, receives the
 * user's subscription response. An Rx subscription to the platinum product stream is opened in
 * onViewCreated and disposed in onDestroyView. updateView asks the view model for the user's
 * subscription for premium users, and the observer's response then decides which panel shows; the
 * host activity must implement OnFragmentInteractionListener to supply that view model and receive
 * purchase clicks.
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
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class PlatinumProductFragment : BaseFragment() {
    private var mDialog: AppCompatDialog? = null
    /**
     * Disposed in onDestroyView and recreated by initSubscriber when the view is built again,
     * because a disposed CompositeDisposable immediately disposes anything added to it later.
     */
    lateinit var mCompositeDisposable: CompositeDisposable
    private var mListener: OnFragmentInteractionListener? = null

    /**
     * Kept so updateFreeCoinPerMonth can rewrite the coin row's title with a count; stays null
     * until initContent runs.
     */
    private var mPackOfCoinView: PremiumItemListView? = null

    override fun getScreenName(): String? =
        "Platinum store"

    /**
     * Host contract checked in onAttach; when onGetInAppProductViewModel returns null, the setup
     * and update steps below return early or do nothing.
     */
    interface OnFragmentInteractionListener {
        fun onOfferInvalid()
        fun onBuyProduct(product: SubscriptionProductModel)
        fun onGetInAppProductViewModel(): InAppProductViewModel?
    }

    /**
     * Throwing here means mListener is non-null from attach until onDetach clears it.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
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
        // Runs before the view exists; this is workable because LiveData only delivers to an
        // observer once its lifecycle is at least started, by which point onViewCreated has run
        // and requireView succeeds.
        initViewModel()
    }

    override fun onResume() {
        super.onResume()
        // Refreshes on every resume, so a user who became premium or came back online gets the
        // subscription request again.
        updateView()
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_platinum_product, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Builds the rows and hides both panels before initSubscriber, so product updates find
        // mPackOfCoinView and start from a hidden state.
        initView()
        initSubscriber()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        disposeSubscriber()
    }

    private fun initViewModel() {
        if (isActivityFinishing()) return
        val viewModel = mListener?.onGetInAppProductViewModel() ?: return
        // Picks the panel from the subscription response: a platinum user sees renewal info and no
        // purchase button, a non-platinum user sees the cached platinum product's purchase panel,
        // and a missing wrapper, model or data counts as an error.
        viewModel.getUserPlatinumSubscriptionObserver?.observe(
                this,
                object :
                        Observer<WrapperResponseModel<ResponseModel<UserSubscriptionModel>>?> {
                    override fun onChanged(wrapperResponseModel: WrapperResponseModel<ResponseModel<UserSubscriptionModel>>?) {
                        val userSubscription = wrapperResponseModel?.model?.data
                        if (userSubscription != null) {
                            if (userSubscription.isPlatinum()) {
                                updateButtonVisibility(View.GONE)
                                updatePremiumInfoView(userSubscription)
                                updatePremiumInfoViewVisibility(View.VISIBLE)
                            } else {
                                // If no platinum product is cached yet, nothing changes here; the
                                // product stream fills the panel when it emits.
                                val subscription = mListener?.onGetInAppProductViewModel()?.appShareData
                                        ?.platinumSubs
                                if (subscription != null) {
                                    updatePlatinumInfo(subscription)
                                }
                            }
                        } else {
                            requestError(wrapperResponseModel?.error)
                        }
                    }
                })
    }

    private fun initView() {
        initContent()
        // Both panels start hidden until subscription or product data decides which one applies.
        updateButtonVisibility(View.GONE)
        updatePremiumInfoViewVisibility(View.GONE)
        requireView().findViewById<Button>(R.id.btnCancelSubscription)
                ?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        goToSubscriptionManager()
                    }
                })
    }

    private fun initContent() {
        if (isActivityFinishing()) return

        // Spacing given to every row except the first, which gets 0.
        val divider = resources.getDimensionPixelSize(R.dimen.premium_item_margin)
        context?.let {

            // Created with an empty count in the title; updateFreeCoinPerMonth later replaces it
            // with the product's or subscription's monthly coin number.
            mPackOfCoinView = PremiumItemListView.create(
                    it,
                    R.drawable.ic_in_app_platinum_product_pack_of_coin,
                    getString(
                            R.string.premium_get_number_of_coin,
                            ""
                    ),
                    getString(R.string.premium_get_number_of_coin_description),
                    divider,
                    true
            )

            // The addView order sets the on-screen order: VIP property, coins, crown, location
            // change, camera.
            requireView().findViewById<LinearLayout>(R.id.lnContent)?.run {
                addView(
                        PremiumItemListView.create(
                                it,
                                R.drawable.ic_in_app_platinum_product_vip_properties,
                                getString(R.string.premium_vip_property),
                                getVipPropertyOfferName(),
                                0,
                                true
                        )
                )

                addView(mPackOfCoinView)

                addView(
                        PremiumItemListView.create(
                                it,
                                R.drawable.ic_in_app_platinum_product_premium_package,
                                getString(R.string.premium_platunim_crown),
                                getString(R.string.premium_platunim_crown_description),
                                divider,
                                true
                        )
                )

                addView(
                        PremiumItemListView.create(
                                it,
                                R.drawable.ic_in_app_platinum_product_change_location,
                                getString(R.string.premium_change_location),
                                getString(R.string.premium_change_location_description),
                                divider,
                                true
                        )
                )

                addView(
                        PremiumItemListView.create(
                                it,
                                R.drawable.ic_in_app_platinum_product_rear_camera,
                                getString(R.string.premium_camera),
                                getString(R.string.premium_camera_description),
                                divider,
                                true
                        )
                )
            }
        }
    }

    private fun initSubscriber() {
        Logger.d("SubscriptionPlatinumProductFragment -> initSubscribe")
        // Without share data no subscription is made and mCompositeDisposable may stay
        // uninitialized, which disposeSubscriber allows for.
        val appShareData = mListener?.onGetInAppProductViewModel()?.appShareData ?: return
        if (!this::mCompositeDisposable.isInitialized || mCompositeDisposable.isDisposed) {
            mCompositeDisposable = CompositeDisposable()
            Logger.d("SubscriptionPlatinumProductFragment -> create CompositeDisposable")
        }

        val subscriptionProductDisposable = appShareData
                .platinumSubsObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        Consumer {
                            // Emissions with a null value are ignored, so the panel keeps its
                            // previous state until a real product arrives.
                            if (isActivityFinishing() || it.value == null) return@Consumer
                            Logger.d("SubscriptionPlatinumProductFragment -> Vip pack is available: ${it.value}")

                            // Premium users are routed through updateView so they end on the
                            // subscriber panel; everyone else is shown the emitted product for
                            // purchase.
                            val isPremium =
                                    mListener?.onGetInAppProductViewModel()?.appSharedPref?.userModel?.isPremium
                                            ?: false
                            if (isPremium) {
                                updateView()
                            } else {
                                updatePlatinumInfo(it.value!!)
                            }
                        },
                        Consumer {
                            Logger.d("SubscriptionPlatinumProductFragment -> initSubscriber -> error: $it")
                            // Any stream error hides both panels and shows the generic
                            // fetch-failure message with no server error attached.
                            requestError(null)
                        }
                )
        mCompositeDisposable.add(subscriptionProductDisposable)
    }

    private fun disposeSubscriber() {
        Logger.d(
                "SubscriptionPlatinumProductFragment -> disposeSubscribe"
        )
        // Guarded because initSubscriber may have returned before ever creating the composite.
        if (this::mCompositeDisposable.isInitialized) {
            mCompositeDisposable.dispose()
            Logger.d(
                    "SubscriptionPlatinumProductFragment -> dispose CompositeDisposable"
            )
        }
    }

    /**
     * Hides both panels before reporting, so a failed load never leaves a stale purchase button on
     * screen; error may be null.
     */
    private fun requestError(error: Error?) {
        updateButtonVisibility(View.GONE)
        updatePremiumInfoViewVisibility(View.GONE)
        onResponseError(
                requireView().findViewById<CoordinatorLayout>(R.id.clRoot),
                R.string.msg_getting_data_from_server_failed, error
        )
    }

    /**
     * Fills the purchase panel, then shows the button area and hides the subscriber panel.
     */
    private fun updatePlatinumInfo(platinum: SubscriptionProductModel) {
        updatePurchaseInfoView(platinum)
        updatePremiumDescription(platinum)
        updateButtonVisibility(View.VISIBLE)
        updatePremiumInfoViewVisibility(View.GONE)
    }

    private fun updateButtonVisibility(visibility: Int) {
        // findViewById is typed non-null here but can still return null at runtime, hence the safe
        // call.
        requireView().findViewById<LinearLayout>(R.id.lnPackageType).apply {
            this?.visibility = visibility
        }

        requireView().findViewById<PremiumPurchaseButtonView?>(R.id.btnPurchaseInfo)
                ?.apply { this.visibility = visibility }
    }

    private fun updatePurchaseInfoView(spm: SubscriptionProductModel) {
        // An offer with no introductory price is not shown for purchase; updateView runs instead
        // and returns at once for non-premium users.
        if (spm.isOffer && !spm.hasIntroductoryPrice()) {
            updateView()
            return
        }
        requireView().findViewById<PremiumPurchaseButtonView?>(R.id.btnPurchaseInfo)
                ?.apply {
                    updateInfo(spm) {
                        // Only a view whose tag holds a SubscriptionProductModel triggers a
                        // purchase; the host's onBuyProduct receives that tagged product.
                        if (it.tag is SubscriptionProductModel) {
                            mListener?.onBuyProduct(it.tag as SubscriptionProductModel)
                        }
                    }
                }
        // The coin row shows the product's monthly free coins, for example 500 becomes the title
        // formatted with "500".
        updateFreeCoinPerMonth(spm.freeCoinPerMonth.toString())
    }

    private fun updatePremiumDescription(spm: SubscriptionProductModel) {
        // New users with an introductory price see that price in the description; others see the
        // regular display price.
        if (spm.hasIntroductoryPrice()) {
            requireView().findViewById<TextView?>(R.id.tvPremiumDescription)?.apply {
                text = getString(
                        R.string.lb_in_app_premium_description_for_new_user,
                        spm.introductoryPrice()
                )
            }
        } else {
            requireView().findViewById<TextView?>(R.id.tvPremiumDescription)?.apply {
                text = getString(
                        R.string.lb_in_app_premium_description,
                        spm.displayPrice()
                )
            }
        }
    }

    private fun updatePremiumInfoView(userSubscription: UserSubscriptionModel) {
        // Falls back to an empty count when the subscription or its coin field is missing,
        // matching the row's initial empty title.
        val numberOfCoin: String =
                userSubscription.subscription?.freeCoinPerMonth?.toString() ?: ""

        requireView().findViewById<TextView>(R.id.tvRenewInfo)?.apply {
            // The renewal line shows the subscription's end date in the store period date format.
            text =
                    getString(
                            R.string.lb_renew_on,
                            StringUtils.formatDate(
                                    userSubscription.endedAt,
                                    StringUtils.TimeFormat.STORE_SUBSCRIPTION_PERIOD_TIME_FORMAT
                            )
                    )
        }

        requireView().findViewById<TextView?>(R.id.tvPremiumDescription)?.apply {
            text = getString(R.string.lb_your_current_premium_package)
        }

        updateFreeCoinPerMonth(numberOfCoin)
    }

    private fun updatePremiumInfoViewVisibility(visibility: Int) {
        // The subscriber panel and its renewal line are always shown or hidden together.
        requireView().findViewById<LinearLayout>(R.id.lnPremiumInfo)?.visibility = visibility
        requireView().findViewById<TextView>(R.id.tvRenewInfo)?.visibility = visibility
    }

    private fun updateFreeCoinPerMonth(numberOfCoin: String) {
        // Replaces the whole row info with the same icon and description; only the count inside
        // the title changes.
        mPackOfCoinView?.setInfo(
                PremiumItemListView.Info(
                        R.drawable.ic_in_app_platinum_product_pack_of_coin,
                        getString(R.string.premium_get_number_of_coin, numberOfCoin),
                        getString(R.string.premium_get_number_of_coin_description)
                )
        )
    }

    // Name of the entrance effect gifted by the platinum subscription offer
    private fun getVipPropertyOfferName(): String {
        // Returns an empty string when there is no share data, no platinum product, no offer, or
        // no entrance effect whose id equals the offer's gift id; otherwise the first matching
        // effect's name.
        val appShareData = mListener?.onGetInAppProductViewModel()?.appShareData ?: return ""
        return appShareData
                .entranceEffects
                .find { gift ->
                    val subscriptionProduct = appShareData.platinumSubs
                    subscriptionProduct != null &&
                            subscriptionProduct.offer != null &&
                            gift.id == subscriptionProduct.offer?.giftId
                }
                ?.run { name } ?: ""
    }

    /**
     * Public refresh entry point for the current state.
     */
    fun updateView() {
        if (isActivityFinishing()) return
        // When offline, both panels are hidden and no request is made.
        if (!InternetUtils.isConnected(activity!!)) {
            updateButtonVisibility(View.GONE)
            updatePremiumInfoViewVisibility(View.GONE)
            return
        }

        val viewModel = mListener?.onGetInAppProductViewModel()
        val isPremium =
                viewModel?.appSharedPref?.userModel?.isPremium
                        ?: false
        // Only premium users trigger a fetch; its result arrives through the observer set up in
        // initViewModel, while non-premium users rely on the product stream instead.
        if (isPremium) {
            viewModel?.getUserPlatinumSubscription()
        }
    }
}
