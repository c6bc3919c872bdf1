/*
 * SHOWS A COIN COUNT AND A PRICED PURCHASE BUTTON. THE BUTTON'S LISTENER IS SET ONCE WHEN THE VIEW
 * IS CREATED. IT CALLS WHICHEVER CALLBACK THE LATEST BIND STORED, SO REBINDING CHANGES THE ACTION
 * WITHOUT RE-REGISTERING THE LISTENER.
 */
package com.pririlin.moco360.store.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.pririlin.moco360.R
import com.pririlin.moco360.base.view.BaseView

class CoinStoreItemView: BaseView {
    constructor(context: Context): this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    private lateinit var tvNumberOfCoin: TextView
    private lateinit var btnPurchase: Button

    /**
     * STAYS NULL UNTIL BIND IS CALLED, SO TAPS BEFORE THEN DO NOTHING.
     */
    private var mOnPurchase: (() -> Unit)? = null

    override fun onCreateView(v: View, attrs: AttributeSet?) {
        tvNumberOfCoin = v.findViewById(R.id.tvNumberOfCoin)
        btnPurchase = v.findViewById(R.id.btnPurchase)
        btnPurchase.setOnClickListener {
            mOnPurchase?.invoke()
        }
    }

    /**
     * THE PRICE STRING BECOMES THE BUTTON LABEL AS GIVEN.
     */
    fun bind(numberOfCoin: Int, price: String, onPurchase: () -> Unit) {
        tvNumberOfCoin.text = numberOfCoin.toString()
        btnPurchase.text = price
        mOnPurchase = onPurchase
    }

    override fun getRoot(): ViewGroup = this
    override fun getLayout(): Int = R.layout.view_coin_store_item
}
