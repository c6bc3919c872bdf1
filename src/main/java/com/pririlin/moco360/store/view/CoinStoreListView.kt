/*
 * WRAPS A RECYCLERVIEW THAT LISTS COIN ITEMS. BIND TAKES THE ITEM LIST AND TWO CALLER FUNCTIONS,
 * ONE TO CREATE ROW HOLDERS AND ONE TO FILL THEM. IT WRAPS THEM IN A PRIVATE ADAPTER THAT ONLY
 * FORWARDS TO THESE FUNCTIONS. IT THEN ATTACHES A LINEAR LAYOUT MANAGER AND MAKES THE LIST
 * VISIBLE. HASDATA REPORTS WHETHER A NON-EMPTY LIST HAS BEEN BOUND.
 */
package com.pririlin.moco360.store.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pririlin.moco360.R
import com.pririlin.moco360.base.view.BaseView

class CoinStoreListView: BaseView {
    constructor(context: Context): this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    private lateinit var rvCoinStore: RecyclerView
    private lateinit var mAdapter: CoinAdapter

    override fun onCreateView(v: View, attrs: AttributeSet?) {
        rvCoinStore = v.findViewById(R.id.rvCoinStore)
    }

    val hasData: Boolean
        get() = ::mAdapter.isInitialized && mAdapter.itemCount > 0

    fun <T:OnCoinListener> bind(data: () -> ArrayList<T>, createCoinView: (parent: ViewGroup, viewType: Int) -> CoinViewHolder, bindCoinView: (item: OnCoinListener, holder: CoinViewHolder?, position: Int?) -> Unit) {
        // THE CAST ONLY WIDENS THE ELEMENT TYPE AND DOES NOT COPY, SO THE ADAPTER HOLDS THE SAME
        // LIST THE LAMBDA RETURNED. EACH BIND BUILDS A NEW ADAPTER AND REPLACES THE OLD ONE.
        mAdapter = CoinAdapter(data.invoke() as ArrayList<OnCoinListener>, createCoinView, bindCoinView)

        rvCoinStore.layoutManager = LinearLayoutManager(rvCoinStore.context)
        rvCoinStore.setHasFixedSize(true)
        rvCoinStore.adapter = mAdapter
        rvCoinStore.visibility = View.VISIBLE
    }

    /**
     * DOES NO LAYOUT WORK ITSELF: CREATING AND BINDING ROWS ARE BOTH DELEGATED TO THE FUNCTIONS
     * PASSED TO BIND.
     */
    private class CoinAdapter(val coinList: ArrayList<OnCoinListener>, private val mCreateCoinView: (parent: ViewGroup, viewType: Int) -> CoinViewHolder, private val mBindCoinView: (item: OnCoinListener, holder: CoinViewHolder?, position: Int?) -> Unit): RecyclerView.Adapter<CoinViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CoinViewHolder {
            return mCreateCoinView.invoke(parent, viewType)
        }

        override fun getItemCount(): Int {
            return coinList.size
        }

        override fun onBindViewHolder(holder: CoinViewHolder, position: Int) {
            // THE HOLDER AND POSITION PASSED HERE ARE NEVER NULL, EVEN THOUGH THE FUNCTION TYPE
            // ALLOWS NULL.
            mBindCoinView.invoke(coinList[position], holder, position)
        }
    }

    abstract class CoinViewHolder(v: View): RecyclerView.ViewHolder(v)

    /**
     * A LIST ITEM ONLY NEEDS TO EXPOSE A COIN COUNT TO BE SHOWN IN THIS LIST.
     */
    interface OnCoinListener {
        val numberOfCoin: Int
    }

    override fun getRoot(): ViewGroup = this
    override fun getLayout(): Int = R.layout.view_coin_store_list
}
