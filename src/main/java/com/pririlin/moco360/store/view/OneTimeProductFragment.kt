/*
 * Lists coin products for purchase, either as a full screen or in popup mode. The host activity
 * must supply the in-app product view model and handle purchases. Observing starts in onCreate,
 * and onViewCreated builds the grid and requests the product list. When data arrives, getSkuDetail
 * filters it by the ids that must be shown and queries Play Billing for SKU details. It then
 * attaches those details, orders the products, and hands them to the adapter. The refresh spinner
 * is switched on before each request and off when the observer fires.
 */
package com.pririlin.moco360.store.view

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener
import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.RemoteConfig
import com.pririlin.moco360.base.model.ResponseModel
import com.pririlin.moco360.base.model.StringUtils
import com.pririlin.moco360.base.model.WrapperResponseModel
import com.pririlin.moco360.base.view.BaseFragment
import com.pririlin.moco360.base.view.BaseRecyclerViewAdapter
import com.pririlin.moco360.store.model.OneTimeProductModel
import com.pririlin.moco360.store.viewmodel.InAppProductViewModel

import java.util.Collections

class OneTimeProductFragment : BaseFragment() {

    /**
     * Set in onAttach and cleared in onDetach. Every use goes through a safe call, so after
     * detaching, requests and purchase clicks do nothing.
     */
    private var mListener: OnFragmentInteractionListener? = null

    interface OnFragmentInteractionListener {
        fun onGetInAppProductViewModel(): InAppProductViewModel?
        fun onBuyProduct(product: OneTimeProductModel)
    }

    companion object {
        /**
         * Key of a string list argument. Its mere presence puts the fragment in popup mode, even
         * if the list is empty.
         */
        const val IAP_IDS = "IAP_IDS"
    }

    private lateinit var mViewManager: RecyclerView.LayoutManager
    private lateinit var mAdapter: OneTimeProductAdapter

    override fun getScreenName(): String? {
        return "Coin store"
    }

    /**
     * A host that does not implement the interface fails at attach time, because the screen cannot
     * load products or buy them without it.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            this.mListener = context
        } else {
                throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        this.mListener = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onAttach runs before onCreate, so mListener is already set here. The observer is bound
        // to the fragment's own lifecycle, not the view's.
        initViewModel()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_one_time_product, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()

        // initView has to run first, because the fetch and its result use the adapter and the
        // swipe layout it sets up.
        getOneTimeProduct()
    }

    private fun initViewModel(){
        if (isActivityFinishing()) {
            return
        }

        mListener?.onGetInAppProductViewModel()?.getOneTimeProductObserver?.observe(this, object : Observer<WrapperResponseModel<ResponseModel<ArrayList<OneTimeProductModel>>>> {
            override fun onChanged(model: WrapperResponseModel<ResponseModel<ArrayList<OneTimeProductModel>>>?) {
                // A non-null data list goes to the SKU lookup. Otherwise an error message is shown
                // only if the wrapper reports an error. The spinner is stopped either way, before
                // the asynchronous SKU query returns.
                model?.model?.data?.apply {
                    getSkuDetail(this)
                } ?: kotlin.run { if(model?.hasError() == true){
                    onResponseError(view?.findViewById<CoordinatorLayout>(R.id.clRoot), R.string.msg_getting_data_from_server_failed, model.error)
                }}

                setRefreshing(false)
            }
        })
    }

    private fun initView(){
        val ctx = context
        mViewManager = GridLayoutManager(ctx, 2)
        // The adapter starts empty and is filled only by getSkuDetail.
        mAdapter = OneTimeProductAdapter(mViewManager as GridLayoutManager, ArrayList())
        mAdapter.setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener<OneTimeProductModel>{
            override fun onItemClick(view: View, obj: OneTimeProductModel, position: Int) {
                mListener?.onBuyProduct(obj)
            }

        })
        requireView().findViewById<RecyclerView>(R.id.rvProducts).apply {
            this.setHasFixedSize(true)
            this.layoutManager = mViewManager
            this.adapter = mAdapter

            val spacing = this.resources.getDimensionPixelSize(R.dimen.default_spacing)
            this.addItemDecoration(OneTimeProductSpaceItemDecorder(spacing))
        }
        view?.findViewById<SwipeRefreshLayout>(R.id.srlProducts)?.apply {
            setColorSchemeColors(ContextCompat.getColor(requireActivity(), R.color.colorPrimary))

            setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener{
                override fun onRefresh() {
                    getOneTimeProduct()
                }
            })
        }
        val tvTerm = requireView().findViewById<TextView>(R.id.tvTerm)
        val term = getString(R.string.lb_in_app_coin_product_term)
        StringUtils.applyHtmlToTextView(tvTerm, term)
        // In popup mode the container gets half the margin on each side, the full margin on top
        // and none at the bottom. For example, a 32px margin gives 16px left and right and 32px
        // top.
        if(isInPopup()){
            val margin = this.resources.getDimensionPixelSize(R.dimen.in_app_fragment_margin_in_popup)
            view?.findViewById<ConstraintLayout>(R.id.clContainer)?.apply {
                this.setPadding(margin / 2, margin, margin / 2, 0)
            }
        }
    }

    private fun getOneTimeProduct(){
        // Turned off again by the observer when the view model publishes a result.
        setRefreshing(true)
        mListener?.onGetInAppProductViewModel()?.getOneTimeProduct()
    }

    @Synchronized
    private fun setRefreshing(isRefreshing: Boolean) {
        val srlProducts = requireView().findViewById<SwipeRefreshLayout>(R.id.srlProducts)
        // Skip posting a start when already refreshing; a stop is always posted because an
        // earlier start may still be pending. The runnable looks the view up again because it
        // may be gone by the time it runs.
        if (isRefreshing && srlProducts?.isRefreshing == isRefreshing) return

        srlProducts?.post(object : Runnable{
            override fun run() {
                view?.findViewById<SwipeRefreshLayout>(R.id.srlProducts)?.apply {
                    this.isRefreshing = isRefreshing
                }
            }

        })
    }

    /**
     * Filtering compares each model's id, as a string, with the must-show ids, but billing is
     * queried with iapProductId. If two models share an iapProductId, the map keeps the later one
     * while the id appears twice in the query list.
     */
    private fun getSkuDetail(productList: ArrayList<OneTimeProductModel>){
        if (productList.isEmpty()) {
            mAdapter.setData(ArrayList(), true)
            return
        }

        val mustShowIapId = getMustShowIapId()
        // True when there are no must-show ids, in which case every product passes the filter.
        val isNotHasMustShowIdEmpty = mustShowIapId.isEmpty()

        val mapOneTimeProduct = HashMap<String, OneTimeProductModel>()
        val iapIds = ArrayList<String>()
        for (model in productList){
            if(isNotHasMustShowIdEmpty || mustShowIapId.contains(model.id.toString())){
                iapIds.add(model.iapProductId)
                mapOneTimeProduct[model.iapProductId] = model
            }
        }

        // If the view model or its billing client is null, no callback runs and the grid keeps its
        // previous contents.
        mListener?.onGetInAppProductViewModel()?.appBillingClient?.querySkuDetailsAsync(
            iapIds, BillingClient.SkuType.INAPP, object : SkuDetailsResponseListener{
                override fun onSkuDetailsResponse(
                    billingResult: BillingResult,
                    skuDetailsList: MutableList<SkuDetails>?
                ) {
                    if(billingResult.responseCode == BillingClient.BillingResponseCode.OK){
                        // The incoming list is cleared and refilled in the order of the returned
                        // SKU details. Products with no returned detail are dropped.
                        productList.clear()

                        skuDetailsList?.forEach {
                            val model = mapOneTimeProduct[it.sku]
                            model?.apply {
                                this.skuDetails = it
                                productList.add(model)
                            }
                        }

                        // Products are sorted by ascending amount unless the screen is a popup
                        // with specific ids requested.
                        if(isNotHasMustShowIdEmpty || !this@OneTimeProductFragment.isInPopup()){
                            if(productList.size > 1){
                                productList.sortBy { it.amount }
                            }
                        } else if(productList.isNotEmpty()){
                            // When every requested id has a product, each id is swapped into its
                            // index. For example, ids ["5","3"] with products [3,5]: id "5" is
                            // found at index 1 and swapped to index 0, giving [5,3], and "3" is
                            // then already at index 1.
                            if(mustShowIapId.size == productList.size){
                                // Order the products the same way as the requested IAP ids
                                mustShowIapId.forEachIndexed{ desIndex, value ->
                                    val currentIndex = productList.indexOfFirst { it.id.toString() == value }
                                    if(currentIndex != -1 && currentIndex != desIndex) {
                                        Collections.swap(productList, currentIndex, desIndex)
                                    }
                                }
                            } else{
                                if(productList.size > 1){
                                    productList.sortBy { it.amount }
                                }
                            }

                            // For example, three products fill one row of two, and the third spans
                            // both columns. This only happens in the popup branch.
                            if(productList.size % 2 != 0){
                                productList.last().spanSize = 2
                            }
                        }

                        mAdapter.setData(productList, true)
                    } else{
                        // A billing response other than OK empties the grid.
                        mAdapter.setData(ArrayList(), true)
                    }
                }
            }
        )
    }

    private fun getMustShowIapId(): List<String>{
        // A popup uses the ids passed in its arguments. The full screen uses the remote config
        // list, and an empty list means no filtering.
        return if(isInPopup()){
            arguments?.getStringArrayList(IAP_IDS) ?: emptyList()
        } else{
            RemoteConfig.coinPackageOnScreenIds
        }
    }

    private fun isInPopup(): Boolean{
        return arguments?.containsKey(IAP_IDS) == true
    }
}
