/*
 * Loads the interest list and sends the user's chosen interests, publishing each result through
 * its own ActionLiveData. The selection is an ordered id list plus an id-to-name map, and both are
 * toggled together so names can be joined in selection order. The init block runs the application
 * component's injection before any request is made.
 */
package com.pririlin.moco360.interest.viewmodel

import com.pririlin.moco360.base.model.ActionLiveData
import com.pririlin.moco360.base.model.BaseResponseModel
import com.pririlin.moco360.base.model.InterestModel
import com.pririlin.moco360.base.model.ResponseModel
import com.pririlin.moco360.base.view.Moco360Application
import com.pririlin.moco360.base.viewmodel.UserActionViewModel
import com.pririlin.moco360.interest.model.UpdateInterestRequestModel

class InterestViewModel : UserActionViewModel() {
    val getInterestObserver by lazy{ ActionLiveData<ResponseModel<ArrayList<InterestModel>>>() }
    val updateUserInterestObserver by lazy{ ActionLiveData<BaseResponseModel>() }

    private val mSelectedInterestIds = ArrayList<Long>()
    private val mSelectedInterestNames = HashMap<Long, String>()

    init {
        Moco360Application.applicationComponent.inject(this)
    }

    fun getInterests() {
        val bObservable = interestServices.getInterest()
        call(bObservable, getInterestObserver)
    }

    /**
     * Toggles one interest: an unknown id is added with its name, and a known id is removed from
     * both structures. Calling this twice with the same model leaves the selection as it was.
     */
    fun updateSelectedInterest(interestModel: InterestModel) {
        val index = mSelectedInterestIds.indexOf(interestModel.id)
        if(index == -1) {
            mSelectedInterestIds.add(interestModel.id)
            mSelectedInterestNames[interestModel.id] = interestModel.name
        } else {
            mSelectedInterestIds.removeAt(index)
            mSelectedInterestNames.remove(interestModel.id)
        }
    }

    /**
     * Each model is toggled, so an already selected id gets removed. An id that appears twice in
     * the input cancels out.
     */
    fun updateSelectedInterest(interestModels: ArrayList<InterestModel>) {
        for (interestModel in interestModels) {
            updateSelectedInterest(interestModel)
        }
    }

    /**
     * Returns the internal list itself, so callers see later toggles.
     */
    val selectedInterestIds get() = mSelectedInterestIds

    /**
     * For ids [3, 7] named "Art" and "Music" this gives "Art, Music". The trailing ", " is
     * trimmed, and an empty selection gives "".
     */
    fun getSelectedInterestNames(): String{

        var sIds = StringBuilder()
        for (i in mSelectedInterestIds) {
            val name = mSelectedInterestNames[i]
            if(name != null) {
                sIds.append(name)
                sIds.append(", ")
            }
        }

        var result = sIds.toString()

        if(result.endsWith(", ")) {
            result = result.substring(0, result.length -2)
        }

        return result
    }

    fun updateUserInterest() {
        // With nothing selected no request is made and updateUserInterestObserver gets no new
        // value.
        if(selectedInterestIds.isEmpty()) return

        val bObservable = interestServices.updateUserInterest(UpdateInterestRequestModel(mSelectedInterestIds))
        call(bObservable, updateUserInterestObserver, mSelectedInterestIds)
    }
}
