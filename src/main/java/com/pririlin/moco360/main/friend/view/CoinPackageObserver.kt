/*
 * Observer that turns a coin package response into the fragment's coin store list. It drops
 * packages whose ids are not in the remote config list and asks the view model for in-app store
 * details of the rest. It then sorts that result by amount and hands it to the fragment. A null
 * response, model or data list does nothing.
 */
package com.pririlin.moco360.main.friend.view

import androidx.lifecycle.Observer
import com.pririlin.moco360.base.model.RemoteConfig
import com.pririlin.moco360.base.model.ResponseModel
import com.pririlin.moco360.base.model.WrapperResponseModel
import com.pririlin.moco360.store.model.OneTimeProductModel

internal class CoinPackageObserver(val fragment: PrivateChatFragment): Observer<WrapperResponseModel<ResponseModel<ArrayList<OneTimeProductModel>>>> {
    override fun onChanged(t: WrapperResponseModel<ResponseModel<ArrayList<OneTimeProductModel>>>?) {
        t?.model?.data?.let {lst ->
            // Keep only the packages configured to be shown on this screen
            RemoteConfig.coinPackageOnScreenIds.let {ids ->
                for (i in (lst.size - 1) downTo 0) {
                    if (!ids.contains(lst[i].id.toString())) {
                        lst.removeAt(i)
                    }
                }
            }
            fragment.mViewModel.findSkuDetailList(lst,
                "inapp") {list ->
                if (list.size > 1) {
                    // Ascending by amount, so with amounts 500, 100, 1000 the list becomes 100,
                    // 500, 1000.
                    list.sortBy {model ->
                        model.amount
                    }
                }
                fragment.setCoinStoreList(list)
            }
        }
    }
}
