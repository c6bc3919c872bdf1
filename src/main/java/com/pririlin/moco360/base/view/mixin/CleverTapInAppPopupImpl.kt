/*
 * Turns button clicks on CleverTap in-app popups into app actions. registerListener stores the
 * current activity and view model and makes this object the SDK's button listener. After that,
 * each click payload is routed by its "action" value. Navigation opens a screen chosen by the
 * "view" value. Purchases are routed by "type" to a store product or a property, both looked up by
 * id in the view model's shared data, and go ahead only when the stored activity and view model
 * are the store's types.
 */
package com.pririlin.moco360.base.view.mixin

import android.app.Activity
import android.content.Intent

import com.clevertap.android.sdk.CleverTapAPI
import com.clevertap.android.sdk.InAppNotificationButtonListener
import com.pririlin.moco360.bag.view.BagActivity
import com.pririlin.moco360.base.model.DeviceUtils
import com.pririlin.moco360.base.model.StringUtils
import com.pririlin.moco360.base.viewmodel.BaseViewModel
import com.pririlin.moco360.extention.toAnalyticPayload
import com.pririlin.moco360.main.view.MainActivity
import com.pririlin.moco360.store.view.InAppProductActivity
import com.pririlin.moco360.store.view.InAppProductBaseActivity
import com.pririlin.moco360.store.viewmodel.InAppProductViewModel

import java.util.HashMap

class CleverTapInAppPopupImpl : CleverTapInAppPopup, InAppNotificationButtonListener {

    /**
     * Holds the activity from the latest registerListener call; every navigation and purchase
     * started from a popup click runs against it.
     */
    private lateinit var mActivity : Activity
    private lateinit var mViewModel: BaseViewModel


    /**
     * Fields are assigned before the listener is set, so a click arriving right after registration
     * finds them ready; if the SDK has no default instance, nothing is registered.
     */
    override fun registerListener(activity: Activity, vm: BaseViewModel) {
        this.mActivity = activity
        this.mViewModel = vm
        CleverTapAPI.getDefaultInstance(activity)?.setInAppNotificationButtonListener(this)
    }

    override fun onInAppButtonClick(payload: HashMap<String, String>?) {
        // A null payload, or an action other than navigate or purchase, is ignored.
        payload ?:return
        when(payload[ACTION]){
            ACTION_NAVIGATE -> {processNavigate(mActivity, payload)}
            ACTION_PURCHASE -> {
                // If the activity or view model is not the store type, the purchase click is
                // dropped without feedback.
                val activity = mActivity as? InAppProductBaseActivity<*>?: kotlin.run { return }
                val vm = mViewModel as? InAppProductViewModel?:kotlin.run { return }
                processPurchase(activity, vm, payload)
            }
        }
    }

    private fun processPurchase(
        activity: InAppProductBaseActivity<*>,
        vm: InAppProductViewModel,
        payload: HashMap<String, String>
    ) {
        when(payload[TYPE]){
            // Coin packs and subscriptions share the store product flow; any other type does
            // nothing.
            PURCHASE_COIN_PACK, PURCHASE_SUBS ->
                processBuyIAP(activity, vm, payload)
            PURCHASE_PROPERTY ->
                processBuyProperty(activity, payload)
        }
    }

    private fun processBuyIAP(activity: InAppProductBaseActivity<*>, vm: InAppProductViewModel, payload: HashMap<String, String>) {
        val productId = payload[ID]?:kotlin.run { return }
        // An unknown product id returns here, before the progress bar is shown, so no spinner is
        // left open.
        val productModel = mViewModel.appShareData.findInAppProductModel(productId)?: kotlin.run { return }
        activity.showProgressBar()
        // A missing user defaults to id 0; the success message key is the device language code
        // plus "_success", e.g. "en_success" for code "en".
        val userId = vm.appSharedPref.userModel?.id?:0L
        val screenName = payload[SCREEN_NAME]?:""
        val successMsg = payload[DeviceUtils.getDeviceLanguageCode()+ SUCCESS_MESSAGE]?:""
        // Without cached sku details, the product is looked up asynchronously and the bar is
        // dismissed in the callback. If nothing is found the purchase silently stops, and the
        // analytics payload is still built from the original productModel.
        if(productModel.skuDetails == null){
            vm.findSkuDetail(productModel, productModel.getSkuType()){ foundModel->
                activity.dismissProgressBar()
                foundModel?.also { activity.onBuyProduct(it, productModel.toAnalyticPayload(userId, screenName, successMsg)) }
            }
        }else {
            activity.dismissProgressBar()
            activity.onBuyProduct(productModel, productModel.toAnalyticPayload(userId, screenName, successMsg))
        }

    }
    private fun processBuyProperty(activity: InAppProductBaseActivity<*>, payload: HashMap<String, String>){
        // The id must parse as a Long and match an entrance effect in shared data, otherwise the
        // click is ignored; missing messages fall back to empty strings.
        val propertyId = StringUtils.toLongOrNull(payload[ID] ?: return) ?:return
        val gift = mViewModel.appShareData.findEntranceEffect(propertyId) ?:return
        val successMsg = payload[DeviceUtils.getDeviceLanguageCode()+ SUCCESS_MESSAGE]?:""
        val errorMsg = payload[DeviceUtils.getDeviceLanguageCode()+ ERROR_MESSAGE]?:""
        activity.onBuyGift(gift, successMsg, errorMsg, "CT In App Popup")
    }

    private fun processNavigate(activity: Activity, payload: HashMap<String, String>){
        when(payload[SCREEN_NAME]){
            SCREEN_VIP_STORE ->
                openInAppProductActivity(activity, 1)
            SCREEN_MY_BAG -> activity.startActivity(Intent(activity, BagActivity::class.java))
            SCREEN_FRIEND_LIST ->
                openMainActivity(activity, "SCREEN_FRIEND_LIST")
            SCREEN_EVENT -> {
            }
            SCREEN_PLATINUM_STORE ->
                openInAppProductActivity(activity, 0)
            SCREEN_COIN_STORE ->
                openInAppProductActivity(activity, 2)
            SCREEN_PROPERTY_STORE ->
                openInAppProductActivity(activity, 3)
            SCREEN_DISCOVER ->
                openMainActivity(activity, "SCREEN_DISCOVER")
            SCREEN_DISCOVER_SEARCH ->
                openMainActivity(activity, "SCREEN_DISCOVER_SEARCH")
            SCREEN_LEADER_BOARD -> {
            }
        }
    }

    /**
     * With SINGLE_TOP and CLEAR_TOP, an existing instance in the task has the activities above it
     * cleared and receives the new intent instead of a fresh instance being created.
     */
    private fun openInAppProductActivity(activity: Activity, position : Int){
        InAppProductActivity.startActivity(activity,
            Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP, position)
    }

    private fun openMainActivity(activity: Activity,screenName : String){
        MainActivity.startActivity(activity, Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP, screenName)
    }

    companion object{
        private const val ACTION = "action"
        private const val ACTION_PURCHASE = "purchase"
        private const val ACTION_NAVIGATE = "navigate"

        /**
         * The "view" key both picks the navigation target and is sent as the screen name in
         * purchase analytics.
         */
        private const val SCREEN_NAME = "view"
        private const val SCREEN_PLATINUM_STORE = "Platinum Subscription Screen"
        private const val SCREEN_VIP_STORE = "Vip Subscription Screen"
        private const val SCREEN_COIN_STORE = "Coins Store Screen"
        private const val SCREEN_PROPERTY_STORE = "Property Store Screen"
        private const val SCREEN_MY_BAG = "My Bag Screen"
        private const val SCREEN_FRIEND_LIST= "Friend List Screen"
        private const val SCREEN_EVENT= "Events Screen"
        private const val SCREEN_LEADER_BOARD= "Leaderboard Screen"
        private const val SCREEN_DISCOVER= "Discover Screen"
        private const val SCREEN_DISCOVER_SEARCH= "Discover Search Screen"

        private const val ID = "id"
        private const val TYPE = "type"
        private const val PURCHASE_SUBS = "subscription"
        private const val PURCHASE_COIN_PACK = "coin package"
        private const val PURCHASE_PROPERTY = "property"

        private const val SUCCESS_MESSAGE = "_success" //language code +"_success"
        private const val ERROR_MESSAGE = "_error" //language code +"_error"
    }


}
