/*
 * Implements the coin store by caching one bottom-sheet dialog and one product list across
 * openings. showCoinStore reuses or builds the dialog, shows it, writes the coin amount, then
 * rebinds any cached products. setCoinStoreList copies products into the cache and binds them into
 * the list view, but only when the dialog already has a view, so calling it before the first show
 * stores nothing. Tapping an item dismisses the sheet and passes its product to the stored
 * onPurchase callback.
 */
package com.pririlin.moco360.main.discover.view.mixin

import android.content.Context
import android.widget.AbsListView
import android.widget.TextView
import com.pririlin.moco360.R
import com.pririlin.moco360.base.view.AppBottomSheetDialog
import com.pririlin.moco360.main.discover.view.BaseVideoChatFragment
import com.pririlin.moco360.store.model.OneTimeProductModel
import com.pririlin.moco360.store.view.CoinStoreItemView
import com.pririlin.moco360.store.view.CoinStoreListView

class CoinStoreImpl : CoinStore {
    //Dialog
    private var mCoinStoreDialog: AppBottomSheetDialog? = null

    //DataList
    private val mDataList = ArrayList<OneTimeProductModel>()

    /**
     * Replaced on each showCoinStore call that does not return early, so item taps use the
     * callback from the latest fresh opening.
     */
    private var mOnPurchase: ((OneTimeProductModel) -> Unit)? = null

    override val coinStoreDialog: AppBottomSheetDialog? get() {
        return this.mCoinStoreDialog
    }

    override val coinStoreHeight: Int get() {
        return when {
            // Gives the view's height only while the sheet is showing; a hidden or never-built
            // dialog, or a missing view, yields 0.
            mCoinStoreDialog?.isShowing == true -> mCoinStoreDialog?.view?.height ?: 0
            else -> 0
        }
    }

    //HasData
    override val hasData: Boolean
        get() = mDataList.isNotEmpty()

    //Actions
    override fun showCoinStore(
        context: Context,
        coinAmount: String,
        onPurchase: (OneTimeProductModel) -> Unit
    ): AppBottomSheetDialog {
        //Return old cache
        if (mCoinStoreDialog?.isShowing == true) {
            // An already-open dialog is returned unchanged, so this call's coinAmount and
            // onPurchase are ignored.
            return mCoinStoreDialog!!
        }

        //CachingAction
        mOnPurchase = onPurchase

        //No cache
        val dialog = mCoinStoreDialog ?: run {
            // Built only once; later openings reuse this dialog even if a different context is
            // passed.
            AppBottomSheetDialog.Builder(context)
                .run {
                    setLayout(R.layout.dialog_coin_store)
                    setDimAmount(0.0f)
                    build()
                }
        }

        //Show dialog
        dialog?.show()

        //Assign value to cache
        this.mCoinStoreDialog = dialog

        //CurrentCoinAmount
        setCoinStoreCoinAmount(coinAmount = coinAmount)

        //DataList
        if (hasData) {
            // Passing mDataList itself skips the clear-and-copy in setCoinStoreList and just
            // rebinds the cached products into the view.
            setCoinStoreList(mDataList)
        }

        return dialog
    }

    override fun setCoinStoreList(list: ArrayList<OneTimeProductModel>) {
        // With no dialog or view yet, this does nothing and the given list is not cached.
        mCoinStoreDialog?.view?.findViewById<CoinStoreListView>(R.id.csCoinStore)?.run {
            // The cached list is passed back in when the dialog is reopened
            if (list !== mDataList) {
                // Clearing first replaces the cache rather than appending, and copying keeps later
                // changes to the caller's list out of it.
                mDataList.clear()
                mDataList.addAll(list)
            }

            // The data lambda returns mDataList itself, so the view reads the cache's current
            // contents.
            bind(
                data = { mDataList },
                createCoinView = { parent, _ ->
                    CoinStoreItemView(parent.context).run {
                        layoutParams = AbsListView.LayoutParams(
                            AbsListView.LayoutParams.MATCH_PARENT,
                            AbsListView.LayoutParams.WRAP_CONTENT
                        )
                        BaseVideoChatFragment.CoinViewHolder(this)
                    }
                },
                bindCoinView = { data, holder, _ ->
                    when {
                        // Rows whose holder or data have other types are left unbound.
                        holder is BaseVideoChatFragment.CoinViewHolder && data is OneTimeProductModel -> {
                            holder.run {
                                v.run {
                                    //price
                                    val price = data.skuDetails?.price.orEmpty()

                                    bind(
                                        numberOfCoin = data.numberOfCoin,
                                        price = price
                                    ) {
                                        // The sheet is closed before the callback runs, so the
                                        // purchase flow starts with it dismissed.
                                        mCoinStoreDialog?.dismiss()
                                        mOnPurchase?.invoke(data)
                                    }
                                }
                            }
                        }
                        else -> Unit
                    }
                }
            )
        }
    }


    private fun setCoinStoreCoinAmount(coinAmount: String) {
        //View exist
        if (mCoinStoreDialog?.isShowing == true) {
            // Written only while showing; showCoinStore calls this right after show, so the check
            // passes there.
            mCoinStoreDialog?.view?.findViewById<TextView>(R.id.tvCurrentAmount)?.run {
                text = coinAmount
            }
        }
    }
}
