/*
 * Turns a coin-package response into the list the fragment's coin store shows. A null response,
 * inner model or data list ends the call with no effect. Otherwise packages whose id is missing
 * from RemoteConfig.coinPackageOnScreenIds are removed from the list in place. The same list is
 * then passed to findSkuDetailList, and its callback sorts the result by amount before handing it
 * to setCoinStoreList.
 */
package com.pririlin.moco360.main.discover.view

import androidx.lifecycle.Observer
import com.pririlin.moco360.base.model.RemoteConfig
import com.pririlin.moco360.base.model.ResponseModel
import com.pririlin.moco360.base.model.WrapperResponseModel
import com.pririlin.moco360.store.model.OneTimeProductModel

internal class CoinPackageListObserver<T>(
        val fragment: BaseVideoChatFragment)
    : Observer<WrapperResponseModel<ResponseModel<ArrayList<OneTimeProductModel>>>> {

    override fun onChanged(model: WrapperResponseModel<ResponseModel<ArrayList<OneTimeProductModel>>>?) {
        val maybeList = model?.model?.data
        if (maybeList != null) {
            val onScreenCoinsSkuIds = RemoteConfig.coinPackageOnScreenIds
            // Keep only the packages configured to be shown on this screen
            var i = maybeList.size - 1
            while (i >= 0) {
                val oneTimeProductModel = maybeList[i]
                // Ids are compared as strings, so a package with id 5 stays only if "5" is in the
                // configured set.
                if (!onScreenCoinsSkuIds.contains(oneTimeProductModel.id.toString())) {
                    maybeList.removeAt(i)
                }
                i--
            }
            fragment.mViewModel.findSkuDetailList<OneTimeProductModel>(maybeList, "inapp") { list ->
                if (list.size > 1) {
                    list.sortBy { it.amount }
                }
                fragment.setCoinStoreList(list)
            }
        }
    }
}
