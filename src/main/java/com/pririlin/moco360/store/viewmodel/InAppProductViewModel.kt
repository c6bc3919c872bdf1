/*
 * Loads store products from the backend, attaches Google Play sku details to them and stores the
 * chosen ones in the inherited appShareData. Backend lists flow into processOneTimeAndSubsResponse
 * or processSpecialOffer, which pick products by id from RemoteConfig. They then call
 * findSkuDetail, whose callback writes the matched product into appShareData. getSpecialOffer
 * always ends by calling getOneTimeAndSubsProduct, so offers are picked before the regular
 * catalogue is loaded. Two busy flags stop each chain from running twice at once. Coin purchases
 * of entrance effects go through giftServices and are reported to analytics and LiveData
 * observers.
 */
package com.pririlin.moco360.store.viewmodel

import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.SkuDetailsResponseListener
import com.pririlin.moco360.analytic.IAPAnalytic
import com.pririlin.moco360.analytic.VCAnalytic
import com.pririlin.moco360.base.model.ActionLiveData
import com.pririlin.moco360.base.model.AppBillingClient
import com.pririlin.moco360.base.model.AppVerifyProduct
import com.pririlin.moco360.base.model.BaseResponseModel
import com.pririlin.moco360.base.model.BroadcastUtil
import com.pririlin.moco360.base.model.Logger
import com.pririlin.moco360.base.model.RemoteConfig
import com.pririlin.moco360.base.model.ResponseModel
import com.pririlin.moco360.base.model.UIData
import com.pririlin.moco360.base.view.Moco360Application
import com.pririlin.moco360.base.viewmodel.BaseViewModel
import com.pririlin.moco360.base.viewmodel.UserActionViewModel
import com.pririlin.moco360.main.discover.model.GiftModel
import com.pririlin.moco360.main.model.OfferProductModel
import com.pririlin.moco360.service.StoreServices
import com.pririlin.moco360.store.model.InAppProductModel
import com.pririlin.moco360.store.model.OneTimeProductModel
import com.pririlin.moco360.store.model.SubscriptionProductModel
import com.pririlin.moco360.store.model.UserSubscriptionModel
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * Open so other view models can reuse the product lookups. storeServices, appShareData,
 * appSharedPref, userServices and giftServices must be ready before any method runs, because every
 * method reads at least one of them.
 */
open class InAppProductViewModel : UserActionViewModel() {

    @Inject
    lateinit var storeServices: StoreServices

    @Inject
    lateinit var appBillingClient: AppBillingClient

    @Inject
    lateinit var appVerifyProduct: AppVerifyProduct

    init {
        Moco360Application.applicationComponent.inject(this)
    }

    /**
     * Single-product form of findFirstSkuDetail: onResult gets subs back with skuDetails set, or
     * null if Google returned no detail for its iapProductId.
     */
    fun <T : InAppProductModel> findSkuDetail(
        subs: T, skuType: String,
        onResult: (T?) -> Unit
    ) {
        findFirstSkuDetail(arrayListOf(subs), skuType, onResult)
    }

    /**
     * Asks the billing client for the sku details of every product in one query and returns the
     * first product, in list order, that has a matching detail. Example: for [A, B, C] where
     * details come back for C and B, skuDetails is set on B and C and onResult gets B.
     */
    fun <T : InAppProductModel> findFirstSkuDetail(
        productList: ArrayList<T>,
        skuType: String,
        onResult: (T?) -> Unit
    ) {
        // Empty input answers at once with null and skips the billing query.
        if (productList.isEmpty()) {
            onResult(null)
            return
        }

        // The map is keyed by iapProductId so each returned detail can be put back on its product.
        // Products with the same id share one key.
        val productMap = hashMapOf<String, T>()
        val skuList = arrayListOf<String>()
        productList.forEach { product ->
            skuList.add(product.iapProductId)
            productMap[product.iapProductId] = product
        }

        // onResult is called from the billing listener, not before this method returns, so callers
        // must not expect skuDetails to be set right after the call.
        appBillingClient.querySkuDetailsAsync(skuList, skuType, SkuDetailsResponseListener { _, skuDetailsList ->
            skuDetailsList?.forEach { sku ->
                productMap[sku.sku]?.skuDetails = sku
            }
            // A null detail list counts as no matches, so the result is then null.
            val foundSkuList = skuDetailsList?.map { it.sku } ?: emptyList()
            // first product of the given order that Google returned a sku detail for
            onResult(productList.firstOrNull { foundSkuList.contains(it.iapProductId) })
        })
    }

    /**
     * Same query as findFirstSkuDetail, but onResult gets every product that had a detail. The
     * filter keeps the input order and drops the rest, and an empty input gives an empty list
     * without a query.
     */
    fun <T : InAppProductModel> findSkuDetailList(
        productList: ArrayList<T>,
        skuType: String,
        onResult: (ArrayList<T>) -> Unit
    ) {
        if (productList.isEmpty()) {
            onResult(arrayListOf())
            return
        }

        val productMap = hashMapOf<String, T>()
        val skuList = arrayListOf<String>()
        productList.forEach { product ->
            skuList.add(product.iapProductId)
            productMap[product.iapProductId] = product
        }

        appBillingClient.querySkuDetailsAsync(skuList, skuType, SkuDetailsResponseListener { _, skuDetailsList ->
            skuDetailsList?.forEach { sku ->
                productMap[sku.sku]?.skuDetails = sku
            }
            val foundSkuList = skuDetailsList?.map { it.sku } ?: emptyList()
            onResult(ArrayList(productList.filter { foundSkuList.contains(it.iapProductId) }))
        })
    }

    /**
     * Passes straight to the billing client, and the answer comes through onResult.
     */
    fun hasBought(iap: String, onResult: (Boolean) -> Unit) {
        appBillingClient.hasBought(iap, onResult)
    }

    fun hasValidSubscription(): Boolean {
        return appBillingClient.hasValidSubscription()
    }

    /**
     * Gives the cached one-time offer's coin package with its sku detail, or null when there is no
     * cached offer, it is not a coin package or shouldShow is false.
     */
    fun findOneTimeOffer(onResult: (OneTimeProductModel?) -> Unit) {
        val oneTimeOffer = appShareData.oneTimeOffer
        // The lookup runs on the value returned by copy(), not on the coinPackage stored in
        // appShareData.
        val oneTime = oneTimeOffer?.coinPackage?.copy()
        if (oneTimeOffer != null && oneTime != null && oneTimeOffer.isCoinPackage && oneTimeOffer.shouldShow) {
            findSkuDetail(oneTime, BillingClient.SkuType.INAPP) {
                onResult(it)
            }
        } else {
            onResult(null)
        }
    }

    /*************** one time product ***************/
    val getOneTimeProductObserver: ActionLiveData<ResponseModel<ArrayList<OneTimeProductModel>>> by lazy {
        // Created on first access, and fed by the inherited call helper in getOneTimeProduct.
        ActionLiveData<ResponseModel<ArrayList<OneTimeProductModel>>>()
    }

    fun getOneTimeProduct() {
        call(storeServices.getOneTimeProduct(), getOneTimeProductObserver)
    }
    /*************** end one time product ***************/

    /*************** subscription IAP ***************/
    val getUserSubscriptionObserver: ActionLiveData<ResponseModel<UserSubscriptionModel>> by lazy {
        ActionLiveData<ResponseModel<UserSubscriptionModel>>()
    }

    /**
     * Both this and getUserPlatinumSubscription call userServices.getUserSubscription(). They
     * differ only in which observer receives the response.
     */
    fun getUserSubscription() {
        call(userServices.getUserSubscription(), getUserSubscriptionObserver)
    }
    /*************** end subscription IAP ***************/

    /*************** platinum subscription IAP ***************/
    val getUserPlatinumSubscriptionObserver: ActionLiveData<ResponseModel<UserSubscriptionModel>> by lazy {
        ActionLiveData<ResponseModel<UserSubscriptionModel>>()
    }

    fun getUserPlatinumSubscription() {
        call(userServices.getUserSubscription(), getUserPlatinumSubscriptionObserver)
    }
    /*************** end platinum subscription IAP ***************/

    /*************** one time + subscription product ***************/
    private var mIsGettingSubsAndCoinPkg = false

    /**
     * Fetches the subscription and one-time product lists in parallel and merges them. Returns at
     * once while an earlier fetch is still in progress.
     */
    fun getOneTimeAndSubsProduct() {
        // The flag is cleared only in the success or error callback, so a call made before either
        // runs is dropped, not queued.
        if (mIsGettingSubsAndCoinPkg) {
            return
        }

        mIsGettingSubsAndCoinPkg = true

        // combineLatest emits only after both requests have emitted. Subscriptions come first in
        // the merged list, then one-time products.
        val disposable = Observable.combineLatest<ResponseModel<ArrayList<SubscriptionProductModel>>,
                ResponseModel<ArrayList<OneTimeProductModel>>, ArrayList<InAppProductModel>>(
            storeServices.getSubscription(),
            storeServices.getOneTimeProduct(),
            BiFunction { t1, t2 ->
                val result = arrayListOf<InAppProductModel>()
                // A response with null data adds nothing, so the merged list may be partial or
                // empty and is still processed.
                t1.data?.let { result.addAll(it) }
                t2.data?.let { result.addAll(it) }
                return@BiFunction result
            })
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .retryWhen {
                // Pairs each error with an attempt number from 1 to MAX_RETRY + 1. Attempts 1 to 5
                // resubscribe after a 2 second delay, and the sixth error is rethrown to the error
                // callback. A first-try failure is therefore reported after five retries, about 10
                // seconds later.
                it.zipWith(Observable.range(1, MAX_RETRY + 1), BiFunction<Throwable, Int, Throwable> { error, attempt ->
                    if (attempt > MAX_RETRY) throw error else error
                })
                    .delay(2, TimeUnit.SECONDS)
            }
            .subscribe(
                { t ->
                    Logger.d("InAppProductViewModel -> getOneTimeAndSubsProduct")
                    // Runs on an io thread, so everything processOneTimeAndSubsResponse starts
                    // begins off the main thread.
                    processOneTimeAndSubsResponse(t)
                    mIsGettingSubsAndCoinPkg = false
                }
            ) { throwable ->
                Logger.d("InAppProductViewModel -> getOneTimeAndSubsProduct -> error: $throwable")
                // Resetting the flag on error too lets the next call try again.
                mIsGettingSubsAndCoinPkg = false
            }
        // Registered so the subscription can be disposed with the rest of the view model's work.
        addDisposable(disposable)
    }

    /**
     * Scans the merged catalogue once and starts a sku lookup for each product whose id matches a
     * RemoteConfig id. Each lookup writes its own appShareData field when its callback runs, which
     * can be after setInAppProductModelList at the end.
     */
    private fun processOneTimeAndSubsResponse(data: ArrayList<out InAppProductModel>) {
        // Read once before the loop: if a VIP or platinum subscription is already cached, for
        // example by processSpecialOffer, it is not replaced by the plain catalogue one.
        val oldVipSubscription = appShareData.vipSubs
        val oldPlatinumSubscription = appShareData.platinumSubs

        val vipSubsProductId = RemoteConfig.vipSubsAsLong
        val platinumSubsProductId = RemoteConfig.platinumSubsAsLong
        val outOfCoinOneTimeProductId = RemoteConfig.outOfCoinOneTimeAsLong
        val dailyTaskMostPopularOneTimeProductId = RemoteConfig.dailyTaskMostPopularOneTimeAsLong
        val coinPackagesOnScreenHomeProductId = RemoteConfig.coinPackageOnScreenIds
        val isFreeFemaleSectionEnabled = RemoteConfig.isFreeFemaleSectionEnabled
        val sessionTimerMaleMaleCoinOfferProductId = RemoteConfig.sessionTimerMaleMaleCoinOfferAsLong
        val sessionTimerMaleFemaleCoinOfferProductId = RemoteConfig.sessionTimerMaleFemaleCoinOfferAsLong
        var softNodgesGiftOneTime: OneTimeProductModel? = null
        var softNodgesPropertyOneTime: OneTimeProductModel? = null

        data.forEach {
            if (it is SubscriptionProductModel) {
                if (oldVipSubscription == null &&
                    it.id == vipSubsProductId
                ) {
                    // check for correct sku detail information
                    findSkuDetail(it, BillingClient.SkuType.SUBS) {
                        appShareData.vipSubs = it
                    }
                }

                if (oldPlatinumSubscription == null &&
                    it.id == platinumSubsProductId
                ) {
                    // check for correct sku detail information
                    findSkuDetail(it, BillingClient.SkuType.SUBS) {
                        appShareData.platinumSubs = it
                    }
                }
            } else if (it is OneTimeProductModel) {
                // This check and the others for one-time products are independent, so one product
                // can fill several appShareData slots.
                if (it.id == outOfCoinOneTimeProductId) {
                    // check for correct sku detail information
                    findSkuDetail(it, BillingClient.SkuType.INAPP) {
                        appShareData.outOfCoinOneTime = it
                    }
                }
                // The most-popular daily task product is only looked up while the free female
                // section flag is on.
                if (isFreeFemaleSectionEnabled && it.id == dailyTaskMostPopularOneTimeProductId) {
                    // check for correct sku detail information
                    findSkuDetail(it, BillingClient.SkuType.INAPP) {
                        appShareData.mostPopularOneTime = it
                    }
                }
                // Compares the id as a string because coinPackageOnScreenIds is checked with
                // contains on it.id.toString().
                if (coinPackagesOnScreenHomeProductId.contains(it.id.toString())) {
                    // keep the cheapest coin package for the gift offer
                    val amount = softNodgesGiftOneTime?.amount ?: -1
                    if (amount == -1 || it.amount < amount) {
                        softNodgesGiftOneTime = it
                    }
                    // No amount check here, so the last most-popular package in list order wins.
                    if (it.isMostPopular()) {
                        softNodgesPropertyOneTime = it
                    }
                }

                if (it.id == sessionTimerMaleMaleCoinOfferProductId) {
                    findSkuDetail(it, BillingClient.SkuType.INAPP) {
                        appShareData.sessionTimerMaleMaleCoinOffer = it
                    }
                }

                if (it.id == sessionTimerMaleFemaleCoinOfferProductId) {
                    findSkuDetail(it, BillingClient.SkuType.INAPP) {
                        appShareData.sessionTimerMaleFemaleCoinOffer = it
                    }
                }
            }
        }

        // The two soft nodges picks are looked up only after the loop, once the cheapest and
        // most-popular choices are final.
        softNodgesGiftOneTime?.let {
            // check for correct sku detail information
            findSkuDetail(it, BillingClient.SkuType.INAPP) {
                appShareData.softNodgesGiftOffer = it
                // With no sku detail the offer is null and the stored coin cap falls to 0.
                appSharedPref.maxSoftNodgesGiftCoin = it?.numberOfCoin ?: 0
                Logger.d("InAppProductViewModel -> softNodgesGiftOffer -> id:${it?.id}, iapProductId: ${it?.iapProductId}, amount: ${it?.amount ?: -1}")
            }
        }
        softNodgesPropertyOneTime?.let {
            // check for correct sku detail information
            findSkuDetail(it, BillingClient.SkuType.INAPP) {
                appShareData.softNodgesPropertyOffer = it
                appSharedPref.maxSoftNodgesPropertyCoin = it?.numberOfCoin ?: 0
                Logger.d("InAppProductViewModel -> softNodgesPropertyOffer -> id:${it?.id}, iapProductId: ${it?.iapProductId}, -> amount: ${it?.amount ?: -1}")
            }
        }

        // Stores the whole merged list, including products that got no sku detail.
        appShareData.setInAppProductModelList(data)
    }
    /*************** end one time + subscription product ***************/

    /*************** special offer list ***************/
    val getSpecialOfferProductObserver: ActionLiveData<ResponseModel<ArrayList<OfferProductModel>>> by lazy {
        ActionLiveData<ResponseModel<ArrayList<OfferProductModel>>>()
    }

    /**
     * Busy flag for getSpecialOffer, with the same drop-while-running rule as
     * mIsGettingSubsAndCoinPkg.
     */
    private var mIsGettingSpecialOffer = false

    /**
     * Runs on an io thread and blocks it until every billing callback it starts has answered. Each
     * step waits on its own callback, so the VIP, platinum and one-time lookups run one after
     * another, never together.
     */
    private fun processSpecialOffer(offerList: ArrayList<OfferProductModel>) {
        if (offerList.isNotEmpty()) {
            try {
                val vipSubsOfferProductId = RemoteConfig.vipSubsOfferAsLong
                val platinumSubsOfferProductId = RemoteConfig.platinumSubsOfferAsLong

                // Only the first subscription offer whose subscription id equals the RemoteConfig
                // offer id is used, and later duplicates are ignored.
                val rawVipOffer = offerList.firstOrNull {
                    it.isSubsciption && (it.subscription?.id == vipSubsOfferProductId)
                }
                // Marks the raw models as offers before any sku lookup, even if they are not
                // chosen later.
                rawVipOffer?.subscription?.isOffer = true
                val rawPlatinumOffer = offerList.firstOrNull {
                    it.isSubsciption && (it.subscription?.id == platinumSubsOfferProductId)
                }
                rawPlatinumOffer?.subscription?.isOffer = true
                val rawOneTimeOffer = offerList.firstOrNull { it.isCoinPackage }
                rawOneTimeOffer?.coinPackage?.isOffer = true

                // Monitor for wait(100). The loops wake every 100 ms to re-read isDone, so a
                // notify is not needed.
                val lock = Object()

                // set by the billing callbacks, polled below
                var isDone = false

                // choose specific vip offer
                var chooseVipOffer: OfferProductModel? = null
                var choosePlatinumOffer: OfferProductModel? = null
                // The VIP offer is chosen only when hasBought answers true for its iapProductId.
                // Otherwise chooseVipOffer stays null and no sku lookup is made.
                rawVipOffer?.subscription?.iapProductId?.let { iapProductId ->
                    hasBought(iapProductId) { hasBought ->
                        if (hasBought) {
                            chooseVipOffer = rawVipOffer
                        }
                        isDone = true
                    }

                    // must wait, if not send process will be happened
                    synchronized(lock) {
                        // Blocks until the hasBought callback sets isDone. If the callback never
                        // fires, this loop never ends.
                        while (!isDone) {
                            lock.wait(100)
                        }
                    }

                    // isDone is reset before each new lookup so the following wait does not pass
                    // at once on the old true value.
                    chooseVipOffer?.subscription?.let {
                        isDone = false
                        // check for correct sku detail information
                        findSkuDetail(it, BillingClient.SkuType.SUBS) { vipSubs ->
                            chooseVipOffer?.subscription = vipSubs
                            appShareData.vipSubs = vipSubs
                            isDone = true
                        }

                        // must wait, if not send process will be happened
                        synchronized(lock) {
                            while (!isDone) {
                                lock.wait(100)
                            }
                        }

                        Logger.d("InAppProductViewModel -> chooseVipOffer -> done")
                    }

                }

                // choose specific platinum offer
                rawPlatinumOffer?.subscription?.iapProductId?.let { iapProductId ->
                    isDone = false
                    // Same choose-then-lookup sequence as the VIP branch, but the platinum
                    // subscription reaches appShareData only at the end, not inside the callback.
                    hasBought(iapProductId) { hasBought ->
                        if (hasBought) {
                            choosePlatinumOffer = rawPlatinumOffer
                        }
                        isDone = true
                    }

                    // must wait, if not send process will be happened
                    synchronized(lock) {
                        while (!isDone) {
                            lock.wait(100)
                        }
                    }

                    // After the lookup the offer's subscription is replaced by the result, which
                    // is null when Google has no detail for it. appShareData.platinumSubs then
                    // becomes null below.
                    choosePlatinumOffer?.subscription?.let {
                        isDone = false
                        // check for correct sku detail information
                        findSkuDetail(it, BillingClient.SkuType.SUBS) { platinumSubs ->
                            choosePlatinumOffer?.subscription = platinumSubs
                            isDone = true
                        }

                        // must wait, if not send process will be happened
                        synchronized(lock) {
                            while (!isDone) {
                                lock.wait(100)
                            }
                        }

                        Logger.d("InAppProductViewModel -> choosePlatinumOffer -> done")
                    }
                }

                // choose one time offer
                var chooseOneTimeOffer: OfferProductModel? = null
                // Unlike the subscriptions, the one-time offer needs no purchase check, only
                // shouldShow == true.
                if (rawOneTimeOffer?.shouldShow == true) {
                    chooseOneTimeOffer = rawOneTimeOffer
                }
                chooseOneTimeOffer?.coinPackage?.let {
                    isDone = false
                    // check for correct sku detail information
                    findSkuDetail(it, BillingClient.SkuType.INAPP) { coinPackage ->
                        chooseOneTimeOffer?.coinPackage = coinPackage
                        isDone = true
                    }

                    // must wait, if not send process will be happened
                    synchronized(lock) {
                        while (!isDone) {
                            lock.wait(100)
                        }
                    }
                    Logger.d("InAppProductViewModel -> choseOneTimeOffer -> done")
                }

                // The list order is one-time, platinum, VIP. Each chosen offer is also cached in
                // appShareData, which overwrites vipSubs and platinumSubs set by earlier lookups.
                val list = arrayListOf<OfferProductModel>()
                chooseOneTimeOffer?.let {
                    // only send when should show
                    list.add(it)
                    appShareData.oneTimeOffer = it
                }

                choosePlatinumOffer?.let {
                    list.add(it)
                    appShareData.platinumSubs = it.subscription
                }

                chooseVipOffer?.let {
                    list.add(it)
                    appShareData.vipSubs = it.subscription
                }

                // Nothing is sent when no offer was chosen, so observers only hear about it when
                // an offer exists.
                if (list.isNotEmpty()) {
                    // send to flag user have special offer or not
                    getSpecialOfferProductObserver.sendAction(ResponseModel(list, 1))
                }

            } catch (err: IllegalArgumentException) {
                // Any of these three errors ends processing with no action sent. appShareData
                // fields already set by finished callbacks keep their values.
                err.printStackTrace()
            } catch (err: IllegalMonitorStateException) {
                err.printStackTrace()
            } catch (err: InterruptedException) {
                err.printStackTrace()
            }
        }
    }

    /**
     * Loads the offer list, picks offers, then always loads the regular catalogue, on success and
     * on failure alike. Calls made while a load is running are dropped.
     */
    fun getSpecialOffer() {
        if (mIsGettingSpecialOffer) {
            return
        }

        mIsGettingSpecialOffer = true

        val disposable = userServices.getOfferList(
            listOf(0, 1, 2), listOf(0, 1)
        )
            .retryWhen {
                // Same retry rule as in getOneTimeAndSubsProduct: up to five retries, 2 seconds
                // apart, before the error callback runs.
                it.zipWith(Observable.range(1, MAX_RETRY + 1), BiFunction<Throwable, Int, Throwable> { error, attempt ->
                    if (attempt > MAX_RETRY) throw error else error
                })
                    .delay(2, TimeUnit.SECONDS)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(
                { t ->
                    Logger.d("InAppProductViewModel -> getSpecialOffer")
                    val data = t.data
                    if (data?.isNotEmpty() == true) {
                        // Blocks this io thread until all offer sku lookups finish.
                        // getOneTimeAndSubsProduct starts only after that, so its "already cached"
                        // checks see the offer subscriptions.
                        processSpecialOffer(data)
                    }
                    // Runs even when the offer list is null or empty.
                    getOneTimeAndSubsProduct()
                    mIsGettingSpecialOffer = false
                }
            ) { throwable ->
                Logger.d("InAppProductViewModel -> getSpecialOffer -> error: $throwable")
                getOneTimeAndSubsProduct()
                mIsGettingSpecialOffer = false
            }
        addDisposable(disposable)
    }
    /*************** end special offer list ***************/

    /*************** entrance effect ***************/
    val buyEntranceEffectObserver: MutableLiveData<UIData<Boolean>> by lazy { MutableLiveData<UIData<Boolean>>() }

    val showBuyEntranceEffectErrorObserver: MutableLiveData<String> by lazy { MutableLiveData<String>() }

    /**
     * Buys a gift item as an entrance effect with coins and reports the outcome to analytics.
     * successMessage and errorMessage are only passed through to the two observers.
     */
    fun buyEntranceEffect(
        gift: GiftModel,
        product: String,
        screen: String,
        successMessage: String = "",
        errorMessage: String = ""
    ) {
        val entranceEffectName = gift.giftName
        val entranceEffectPrice = gift.priceInCoin.toFloat()
        val body = HashMap<String, Any>()
        body["gift_id"] = gift.id
        body["product"] = product
        // Observers get the coin price and the success message together in UIData, so they can
        // update the balance and show the text.
        val expectedData = Pair(gift.priceInCoin, successMessage)
        call(giftServices.buyGift(BaseViewModel.mapToRequestBody(body)), Consumer {
            buyEntranceEffectObserver.postValue(UIData(true, expectedData))
            var isPremium = true
            // isPremium is true only for the exact screen strings "Discover call" and "Private
            // Call", which also send a nodges-react event. Any other screen counts as not premium.
            when (screen) {
                "Discover call" ->
                    VCAnalytic.trackPropertyNodgesReactInDiscover(gift.giftId, true)
                "Private Call" ->
                    VCAnalytic.trackPropertyNodgesReactInPrivateCall(gift.giftId, true)
                else -> isPremium = false
            }

            // durationInDays is sent as a float along with the name and screen.
            VCAnalytic.trackPropertyBought(gift.durationInDays.toFloat(), entranceEffectName, screen, isPremium)
            IAPAnalytic.trackProductPurchaseSuccessful(
                screen,
                "IAP",
                "Property - $entranceEffectName",
                entranceEffectPrice,
                "Coins"
            )
        }, Consumer {
            // The error message is posted before the error type is checked, so it is shown for
            // every failure.
            showBuyEntranceEffectErrorObserver.postValue(errorMessage)
            sendError(null, it)
            // Failure analytics and the user-info broadcast only run for the app's own Error type.
            // Other throwables only reach sendError.
            if (it is com.pririlin.moco360.base.model.Error) {
                val isNotEnoughCoinError = it.isNotEnoughCoin
                IAPAnalytic.trackProductPurchaseFailed(
                    screen,
                    "IAP",
                    "Property - $entranceEffectName",
                    entranceEffectPrice,
                    "Coins",
                    isNotEnoughCoinError
                )
                // Broadcasts the RECEIVER_GET_USER_INFO action through the app context after a
                // typed failure.
                BroadcastUtil.sendBroadcast(appSharedPref.context, "RECEIVER_GET_USER_INFO")
            }
        })
    }
    /*************** end entrance effect ***************/

    /*************** send gift ***************/
    val sendGiftObserver: ActionLiveData<BaseResponseModel> by lazy { ActionLiveData<BaseResponseModel>() }
    /*************** end send gift ***************/

    companion object {
        /**
         * Retries after the first failed attempt in both retryWhen chains, so each request is
         * tried at most six times.
         */
        private const val MAX_RETRY = 5
    }

}
