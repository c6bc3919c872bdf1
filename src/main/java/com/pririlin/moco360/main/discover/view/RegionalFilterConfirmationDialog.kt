/*
 * A dialog offering the regional filter product. initView loads the product image, shows the
 * price, makes "continue for free" dismiss the dialog and hands the product to the listener when
 * Purchase is tapped. show() also adds a more-options action that opens the in-app product screen.
 */
package com.pririlin.moco360.main.discover.view

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.ImageUtils
import com.pririlin.moco360.base.model.StringUtils
import com.pririlin.moco360.base.view.BaseDialog
import com.pririlin.moco360.main.discover.model.InternalProductModel
import com.pririlin.moco360.store.view.InAppProductActivity

class RegionalFilterConfirmationDialog: BaseDialog {

    private val mListener: OnPurchaseClickListener

    private val mProduct: InternalProductModel

    override fun getLayout(): Int =
        R.layout.dialog_regional_filter_confirmation

    constructor(
        context: Context,
        mProduct: InternalProductModel,
        mListener: OnPurchaseClickListener)
            : super(context)
    {
        this.mProduct = mProduct
        this.mListener = mListener
    }

    override fun initView() {
        ImageUtils.loadImage(
            findViewById<ImageView>(R.id.ivProductImage),
            mProduct.imageUrl,
            DiskCacheStrategy.AUTOMATIC,
            R.drawable.ic_broken_image_gray_24dp)

        // The safe call skips this step if the layout lacks tvInfo. The price is shown as its
        // integer value, so 30 appears as "30".
        findViewById<TextView>(R.id.tvInfo)?.apply {
            text = context.getString(
                R.string.lb_regional_filter_fee,
                mProduct.priceAsInt.toString()
            )
        }

        StringUtils.applyHtmlToTextView(
            findViewById(R.id.tvContinueForFree),
            context.getString(R.string.lb_continue_for_free))

        // This is the same view that got the HTML text above. Tapping it only dismisses the
        // dialog, with no purchase.
        findViewById<TextView>(R.id.tvContinueForFree)?.apply {
            setOnClickListener { dismiss() }
        }

        findViewById<TextView>(R.id.btnPurchase)?.apply {
            // The dialog stays open after this tap, so closing it is left to the listener.
            setOnClickListener { mListener.onPurchase(mProduct) }
        }
    }

    override fun show() {
        super.show()
        // This is set after super.show() on every call to show().
        setMoreOptionButton(View.OnClickListener {
            InAppProductActivity.startActivity(context)
        })
    }

    /**
     * Implemented by the caller to start the purchase of the product the dialog was built with.
     */
    interface OnPurchaseClickListener {
        fun onPurchase(product: InternalProductModel)
    }
}
