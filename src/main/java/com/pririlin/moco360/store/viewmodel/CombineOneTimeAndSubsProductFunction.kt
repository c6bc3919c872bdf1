/*
 * Merges a subscription response and a one-time product response into one list of in-app products.
 * Subscriptions come first, then one-time products, each kept in its response's order. A response
 * whose data is null or empty adds nothing, so two empty responses give an empty list rather than
 * an error.
 */
package com.pririlin.moco360.store.viewmodel

import com.pririlin.moco360.base.model.ResponseModel
import com.pririlin.moco360.store.model.InAppProductModel
import com.pririlin.moco360.store.model.OneTimeProductModel
import com.pririlin.moco360.store.model.SubscriptionProductModel

import io.reactivex.functions.BiFunction

import java.util.ArrayList

internal object CombineOneTimeAndSubsProductFunction : BiFunction<ResponseModel<ArrayList<SubscriptionProductModel>>,
    ResponseModel<ArrayList<OneTimeProductModel>>, ArrayList<InAppProductModel>> {
    override fun apply(
        subsResponseModel: ResponseModel<ArrayList<SubscriptionProductModel>>,
        oneTimeResponseModel: ResponseModel<ArrayList<OneTimeProductModel>>
    ): ArrayList<InAppProductModel> {
        // A new list is built on each call, and addAll only reads the response lists.
        val combinedList = arrayListOf<InAppProductModel>()

        //1. Add array of subscription package
        val subsList = subsResponseModel.data
        if (subsList != null && subsList.isNotEmpty()) {
            combinedList.addAll(subsList)
        }

        //2. Add array of one-time offer package
        val oneTimeList = oneTimeResponseModel.data
        if (oneTimeList != null && oneTimeList.isNotEmpty()) {
            combinedList.addAll(oneTimeList)
        }

        // For example, 2 subscriptions and 3 one-time products give 5 items: indices 0–1 are
        // subscriptions and 2–4 are one-time products.
        return combinedList
    }
}
