/*
 * Hosts a store screen that pages between platinum, VIP, coin and property product fragments in a
 * ViewPager and keeps a row of tab headers in step with the page shown. Callers launch it through
 * the companion's startActivity, which puts an optional page index in the intent; onCreate and
 * onNewIntent read that index and pass it to selectedPage. Purchase requests from the fragments
 * come back through the listener methods, which attach an analytics payload and hand off to the
 * base activity's onBuyProduct. After a verified purchase the user is fetched again, and the view
 * model observer refreshes the subscription fragments and the coin count. Pressing back may first
 * open a one-time coin offer instead of leaving.
 */
package com.pririlin.moco360.store.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.android.billingclient.api.Purchase
import com.pririlin.moco360.R
import com.pririlin.moco360.analytic.IAPAnalytic
import com.pririlin.moco360.base.model.RemoteConfig
import com.pririlin.moco360.base.model.StringUtils
import com.pririlin.moco360.base.view.BaseFragment
import com.pririlin.moco360.base.view.ToolbarView
import com.pririlin.moco360.extention.toAnalyticPayload
import com.pririlin.moco360.main.discover.view.VideoChatAnimManagerView
import com.pririlin.moco360.store.model.OneTimeProductModel
import com.pririlin.moco360.store.model.SubscriptionProductModel
import com.pririlin.moco360.store.viewmodel.InAppProductViewModel
import kotlinx.android.synthetic.main.activity_in_app_product.*

// Page indices: 0 platinum, 1 VIP, 2 coins, 3 and 4 property.
class InAppProductActivity : InAppProductBaseActivity<InAppProductViewModel>(InAppProductViewModel::class.java),
    OneTimeProductFragment.OnFragmentInteractionListener,
    SubscriptionProductFragment.OnFragmentInteractionListener,
    PlatinumProductFragment.OnFragmentInteractionListener,
    EntranceEffectProductFragment.OnFragmentInteractionListener {

    // initFragment creates these four fragments and setupViewPager then adds them to the adapter,
    // so both must run, in that order, before any of these fields is read.
    private lateinit var mSubscriptionProductFragment: SubscriptionProductFragment
    private lateinit var mPlatinumProductFragment: PlatinumProductFragment
    private lateinit var mOneTimeProductFragment: OneTimeProductFragment
    private lateinit var mEntranceEffectProductFragment: EntranceEffectProductFragment


    // Holds the last premium page chosen (0 or 1), so tapping the premium tab goes back to it. It
    // starts from the same remote config default that onCreate uses when no index is passed.
    private var selectedPackage = RemoteConfig.getStoreSubscriptionDefaultSelect()
    // Holds the last property page shown. onPageSelected sets it when page 3 or 4 appears, and the
    // property tab click uses it.
    private var selectedProperty = 3
    private lateinit var mAdapter: InAppProductAdapter<BaseFragment>

    // Becomes true once a purchase is verified or a special offer is opened, which stops
    // onBackClick from offering the one-time package again.
    private var mIsBought = false

    companion object {
        private const val INTENT_SELECT_INDEX = "INTENT_SELECT_INDEX"
        /**
         * An index of -1 means no choice, and onCreate then falls back to the remote config
         * default page.
         */
        fun startActivity(context: Context, selectIndex: Int = -1) {
            val intent = Intent(context, InAppProductActivity::class.java)
            intent.putExtra(INTENT_SELECT_INDEX, selectIndex)
            context.startActivity(intent)
        }

        /**
         * Works like the overload above but also replaces the intent flags. With flags that bring
         * an existing instance forward, the index arrives through onNewIntent instead of onCreate.
         */
        fun startActivity(context: Context, activityFlags: Int, selectIndex: Int = -1) {
            val intent = Intent(context, InAppProductActivity::class.java)
            intent.putExtra(INTENT_SELECT_INDEX, selectIndex)
            intent.flags = activityFlags
            context.startActivity(intent)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The observer is registered before the fragments exist. LiveData delivers values only
        // while the activity is at least started, which comes after initView has built them.
        initViewModel()
        initView()
        // A missing intent and a missing extra both give -1, and any negative value selects the
        // remote config default page.
        val selectIndex = intent?.getIntExtra(INTENT_SELECT_INDEX, -1) ?: -1
        if (selectIndex < 0) {
            selectedPage(RemoteConfig.getStoreSubscriptionDefaultSelect())
        } else {
            selectedPage(selectIndex)

        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Unlike onCreate, a negative or absent index leaves the current page unchanged.
        val selectIndex = intent?.getIntExtra(INTENT_SELECT_INDEX, -1) ?: -1
        if (selectIndex > -1) {
            selectedPage(selectIndex)
        }
    }

    override fun getLayout(): Int {
        return R.layout.activity_in_app_product
    }

    override fun getScreenName(): String? {
        return null
    }

    override fun onGetInAppProductViewModel(): InAppProductViewModel {
        return mViewModel
    }

    // The user id falls back to 0 when no user model is stored. The referral label marks the
    // purchase as coming from the coin page.
    override fun onBuyProduct(product: OneTimeProductModel) {

        val userId = mViewModel.appSharedPref.userModel?.id ?: 0L

        super.onBuyProduct(product, product.toAnalyticPayload(userId, "Coin store"))
    }


    override fun onBuyProduct(product: SubscriptionProductModel) {
        // Platinum and VIP subscriptions share this path, and isPlatinum picks the only
        // difference, which is the referral label.
        val referral = if (product.isPlatinum()) "Platinum store" else "VIP store"
        val userId = mViewModel.appSharedPref.userModel?.id ?: 0L
        super.onBuyProduct(product, product.toAnalyticPayload(userId, referral))
    }

    // Coins are on page 2, so a fragment asking to buy coins only switches the page.
    override fun onBuyCoin() {
        selectedPage(2)
    }

    override fun onGetVideoChatAnimManagerView(): VideoChatAnimManagerView {
        return amAnimManager
    }

    // Fetches the user again so the observer in initViewModel refreshes the fragments and the coin
    // count. It also marks the session as bought, so back no longer triggers the special offer.
    override fun onVerifyProductSuccessfullyReceiver(purchase: Purchase?, skuType: String?) {
        super.onVerifyProductSuccessfullyReceiver(purchase, skuType)
        getUserModel()
        mIsBought = true
    }

    // The offer is tried only when nothing was bought here, a coin package exists and should be
    // shown, and the user is a verified male. In every other case back behaves as usual.
    override fun onBackClick(v: View) {
        val oneTimeOffer = mViewModel.appShareData.oneTimeOffer
        val isVerifiedMale = mViewModel.appSharedPref.userModel?.isVerifiedMale ?: false
        if (!mIsBought && oneTimeOffer?.coinPackage != null && oneTimeOffer.shouldShow && isVerifiedMale) {

            showProgressBar()
            // If an offer is found, mIsBought is set before the dialog opens and the screen stays
            // open behind it, so a second back press closes the screen. If none is found, the
            // screen closes right after the progress bar is dismissed.
            findOneTimeOffer { oneTime ->
                if (oneTime != null) {
                    mIsBought = true
                    // validTo is a string, and StringUtils.toLong converts it before it reaches
                    // the dialog.
                    buySpecialOffer(oneTime, StringUtils.toLong(oneTimeOffer.validTo))
                }
                dismissProgressBar()
                if (oneTime == null) {
                    super.onBackClick(v)
                }
            }
        } else {
            super.onBackClick(v)
        }

    }

    private fun initViewModel() {
        // Runs on each user fetch result. A result carrying data is stored as the current user and
        // pushed into both subscription fragments and the coin header, and a result with an error
        // shows the failure message. The finally block hides the progress bar in every case, even
        // when one of these updates throws.
        mViewModel.getMyUserModelObserver.observe(this, Observer { data ->
            try {
                data?.model?.data?.let {
                    mViewModel.appSharedPref.setUserModel(it, true)
                    mSubscriptionProductFragment.updateView()
                    mPlatinumProductFragment.updateView()
                    updateCoin(it)

                }
                if (data != null && data.hasError()) {
                    onResponseError(null, R.string.msg_getting_data_from_server_failed, data.error)
                }
            } finally {
                dismissProgressBar()
            }
        })
    }

    // Left empty, so an invalid offer changes nothing on this screen.
    override fun onOfferInvalid() {

    }

    private fun initView() {
        initToolbarStoreView()
        initFragment()
        setupViewPager()
        // The premium tab reopens whichever of platinum or VIP was shown last, not always page 0.
        lnPremium?.setOnClickListener {
            selectedPage(selectedPackage)
        }
        lnCoins?.setOnClickListener {
            selectedPage(2)
        }
        lnProperty?.setOnClickListener {
            selectedPage(selectedProperty)
        }

        // When the page changes, selectedPage triggers onPageSelected, which also sets
        // selectedPackage. The assignment here writes the same value.
        lnPlatinumPackage?.setOnClickListener {
            selectedPage(0)
            selectedPackage = 0

        }
        lnVipPackage?.setOnClickListener {
            selectedPage(1)
            selectedPackage = 1
        }
        // Shows the stored coin count straight away, before any fresh user fetch returns.
        updateCoin(mViewModel.appSharedPref.userModel)

    }

    private fun initFragment() {
        mSubscriptionProductFragment = SubscriptionProductFragment()
        mPlatinumProductFragment = PlatinumProductFragment()
        mOneTimeProductFragment = OneTimeProductFragment()
        mEntranceEffectProductFragment = EntranceEffectProductFragment()
    }


    private fun setupViewPager() {
        // Fragments are added in page order: platinum, subscription, one-time, then entrance
        // effect. This order must match the indices used by selectedPage and the tab clicks.
        mAdapter = InAppProductAdapter(supportFragmentManager)
        mAdapter.addFragment(mPlatinumProductFragment)
        mAdapter.addFragment(mSubscriptionProductFragment)
        mAdapter.addFragment(mOneTimeProductFragment)
        mAdapter.addFragment(mEntranceEffectProductFragment)
        vpSwipe?.run {
            // With four pages and a limit of 3, every page stays alive once created, so fragments
            // keep their state when tabs change.
            offscreenPageLimit = 3
            adapter = mAdapter
            addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {

                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                }

                // Both swipes and programmatic page changes arrive here. The call to selectedPage
                // sets currentItem to the page already shown, which does not fire this callback
                // again, so the two do not loop.
                override fun onPageSelected(position: Int) {
                    selectedPage(position)
                    when (position) {
                        0, 1 -> {
                            selectedPackage = position
                            when (position) {
                                0 -> {
                                    IAPAnalytic.trackPlatinumStoreView()
                                }
                                else -> {
                                    IAPAnalytic.trackVipStoreView()
                                }

                            }
                        }
                        2 -> {
                            IAPAnalytic.trackCoinStoreView()
                        }
                        3, 4 -> {
                            selectedProperty = position
                            IAPAnalytic.trackPropertyStoreView()
                        }
                    }
                }

            })
        }
    }


    // Restyles the tab header for the given index and then moves the pager to it. Indices 0 and 1
    // highlight premium and show the platinum/VIP sub-tab row, 2 highlights coins and hides both
    // sub-tab rows, and 3 and 4 highlight property. Any other index leaves the header unchanged
    // but is still passed to the pager.
    private fun selectedPage(index: Int) {

        when (index) {
            0,
            1 -> {
                // The active top tab is made unclickable so that tapping it again does nothing.
                // The coins tab's clickability is never changed.
                lnPremium?.isClickable = false
                lnProperty?.isClickable = true
                lnMostPopularSubTab?.visibility = View.VISIBLE
                lnPropertySubTab?.visibility = View.GONE

                tvPremiumUnderLine?.visibility = View.VISIBLE
                tvCoinsUnderLine?.visibility = View.INVISIBLE
                tvPropertyUnderLine?.visibility = View.INVISIBLE

                btnPremium?.setTextColor(ContextCompat.getColor(this, R.color.white))
                btnCoins?.setTextColor(ContextCompat.getColor(this, R.color.in_app_product_unselected_tab_text))
                btnProperty?.setTextColor(ContextCompat.getColor(this, R.color.in_app_product_unselected_tab_text))

                when (index) {
                    0 -> {
                        tvPlatinumPackageUnderLine?.visibility = View.VISIBLE
                        tvVipPackageUnderLine?.visibility = View.INVISIBLE

                        btnPlatinumPackage?.setTextColor(ContextCompat.getColor(this, R.color.white))
                        btnVipPackage?.setTextColor(ContextCompat.getColor(this, R.color.in_app_product_unselected_tab_text_50_opacity))
                    }
                    1 -> {
                        tvPlatinumPackageUnderLine?.visibility = View.INVISIBLE
                        tvVipPackageUnderLine?.visibility = View.VISIBLE

                        btnPlatinumPackage?.setTextColor(ContextCompat.getColor(this, R.color.in_app_product_unselected_tab_text_50_opacity))
                        btnVipPackage?.setTextColor(ContextCompat.getColor(this, R.color.white))
                    }
                }
            }
            2 -> {
                lnPremium?.isClickable = true
                lnProperty?.isClickable = true
                lnMostPopularSubTab.visibility = View.GONE
                lnPropertySubTab?.visibility = View.GONE

                tvPremiumUnderLine?.visibility = View.INVISIBLE
                tvCoinsUnderLine?.visibility = View.VISIBLE
                tvPropertyUnderLine?.visibility = View.INVISIBLE

                btnPremium?.setTextColor(ContextCompat.getColor(this, R.color.in_app_product_unselected_tab_text))
                btnCoins?.setTextColor(ContextCompat.getColor(this, R.color.white))
                btnProperty?.setTextColor(ContextCompat.getColor(this, R.color.in_app_product_unselected_tab_text))
            }
            3, 4 -> {
                lnPremium?.isClickable = true
                lnProperty?.isClickable = false

                tvPremiumUnderLine?.visibility = View.INVISIBLE
                tvCoinsUnderLine?.visibility = View.INVISIBLE
                tvPropertyUnderLine?.visibility = View.VISIBLE

                btnPremium?.setTextColor(ContextCompat.getColor(this, R.color.in_app_product_unselected_tab_text))
                btnCoins?.setTextColor(ContextCompat.getColor(this, R.color.in_app_product_unselected_tab_text))
                btnProperty?.setTextColor(ContextCompat.getColor(this, R.color.white))

                lnMostPopularSubTab?.visibility = View.GONE
            }

        }
        // Setting the page already shown is ignored by ViewPager, while a new page triggers
        // onPageSelected, which calls back here.
        vpSwipe?.currentItem = index
    }

    private fun initToolbarStoreView() {
        initToolbarView()
        tbTopBar?.let {
            it.tvTitle?.text = resources.getString(R.string.lb_store)
        }
    }

    private fun getUserModel() {
        // No fetch is started once the activity is finishing.
        if (isFinishing) {
            return
        }
        mViewModel.getMyUserInfo()
    }


    override fun onGetToolBarView(): ToolbarView {
        return tbTopBar
    }

    // Returns without showing anything if the activity is finishing, no user is stored, or the
    // stored user is not a verified male.
    private fun buySpecialOffer(oneTime: OneTimeProductModel, validTo: Long) {
        if (isFinishing) {
            return
        }
        val userModel = mViewModel.appSharedPref.userModel
        if (userModel == null || !userModel.isVerifiedMale) {
            return
        }
        val userId = userModel.id
        // The first callback buys the product passed to it with a payload labelled as coming from
        // the special offer popup. The second callback is empty.
        SpecialOfferDialog(this, true, oneTime, validTo,
            {
                val payload = it.toAnalyticPayload(userId, "Special Offer Popup")
                onBuyProduct(it, payload)
            },
            {
            }).show()
    }
}
