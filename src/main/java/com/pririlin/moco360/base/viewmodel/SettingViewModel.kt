/*
 * Loads app settings, regional data and gift categories. loadRequireData joins the settings and
 * gift-category requests and flattens both into one mixed list. On an io thread it then rebuilds
 * the shared gift-category and entrance-effect lists in appShareData, stores the settings, queues
 * animation and audio downloads and posts whether every part arrived. getSetting and getRegional
 * are single requests whose responses go to their own observers.
 */
package com.pririlin.moco360.base.viewmodel

import androidx.lifecycle.MutableLiveData

import com.pririlin.moco360.base.model.ActionLiveData
import com.pririlin.moco360.base.model.AnimDownloadManager
import com.pririlin.moco360.base.model.Logger
import com.pririlin.moco360.base.model.ResponseModel
import com.pririlin.moco360.base.model.SettingModel
import com.pririlin.moco360.base.view.Moco360Application
import com.pririlin.moco360.main.discover.model.GiftCategoryModel
import com.pririlin.moco360.main.discover.model.RegionalModel
import com.pririlin.moco360.service.GiftServices
import com.pririlin.moco360.service.SettingServices

import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

import javax.inject.Inject

open class SettingViewModel : BaseViewModel() {
    @Inject
    lateinit var settingServices: SettingServices

    @Inject
    lateinit var giftServices: GiftServices

    val getSettingObserver: ActionLiveData<ResponseModel<SettingModel>> by lazy { ActionLiveData<ResponseModel<SettingModel>>() }

    val regionalObserver: ActionLiveData<ResponseModel<ArrayList<RegionalModel>>> by lazy { ActionLiveData<ResponseModel<ArrayList<RegionalModel>>>() }

    /**
     * Set with postValue because processing runs on an io thread, not the main thread.
     */
    val loadRequireDataResult = MutableLiveData<Boolean>()
    fun getSetting() {
        call(settingServices.getSetting(), getSettingObserver)
    }
    
    fun getRegional(expectedData: Any? = null) {
        call(settingServices.getRegional(), regionalObserver, expectedData)
    }

    /**
     * combineLatest emits only after both requests have emitted; if either fails, the error branch
     * runs instead and nothing from the other request is used.
     */
    fun loadRequireData() {
        addDisposable(Observable.combineLatest(settingServices.getSetting(), giftServices.getGiftCategoryList(), BiFunction<ResponseModel<SettingModel>, ResponseModel<ArrayList<GiftCategoryModel>>, List<Any>> { settingResponse, giftCategoryListResponse ->
            val data = arrayListOf<Any>()
            (settingResponse.data as? SettingModel)?.apply {
                data.add(this)
            }
            giftCategoryListResponse.data?.apply {
                if (this.isNotEmpty()) {
                    data.addAll(this)
                }
            }
            return@BiFunction data
        }).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({
                    Logger.d("SplashViewModel -> loadRequireData -> data: $it")
                    processLoadRequireDataResponse(it)
                }, {
                    Logger.d("SplashViewModel -> loadRequireData -> error: $it")
                    // Processing an empty list still clears both shared lists and posts false,
                    // since no flag gets set.
                    processLoadRequireDataResponse(emptyList())
                }))
    }

    private fun processLoadRequireDataResponse(data: List<Any>) {
        var animsToDownload = arrayListOf<AnimDownloadManager.Model>()
        var isSettingProcessed = false
        var isGiftsProcessed = false
        var isEntranceEffectsProcessed = false
        var isGiftSelected = false

        // Cleared first so a repeated load replaces, rather than appends to, the previous lists.
        appShareData.giftCategories.clear()
        appShareData.entranceEffects.clear()

        data.forEach { item ->
            when (item) {
                is SettingModel -> {
                    appSharedPref.updateSetting(item)
                    isSettingProcessed = true
                }
                is GiftCategoryModel -> {
                    if (item.isEntranceEffect()) {
                        item.gifts.forEach {
                            if (it.isAnim) {
                                // Only animated gifts are queued; each entry keys on the gift id
                                // and carries the frame count, and an audio file is queued under
                                // the same id with a frame count of 1.
                                animsToDownload.add(AnimDownloadManager.Model(it.id.toString(), it.giftImageUrl, it.extension.animFrames, true))
                                // The check ignores case, so .MP3 also matches.
                                if (it.giftAudioUrl.endsWith(".mp3", true)) {
                                    animsToDownload.add(AnimDownloadManager.Model(it.id.toString(), it.giftAudioUrl, 1, true))
                                }
                            }
                            appShareData.entranceEffects.add(it)
                        }
                        // Stays true once any entrance-effect category has gifts.
                        isEntranceEffectsProcessed = isEntranceEffectsProcessed || item.gifts.isNotEmpty()
                    } else {
                        // Marks one gift in total: the first gift of the first regular category
                        // that has any. Example: categories A (empty), B [g1, g2], C [g3] select
                        // only g1.
                        if (!isGiftSelected) {
                            if (item.gifts.isNotEmpty()) {
                                item.gifts[0].isSelected = true
                                isGiftSelected = true
                            }
                        }
                        item.gifts.forEach {
                            if (it.isAnim) {
                                animsToDownload.add(AnimDownloadManager.Model(it.id.toString(), it.giftImageUrl, it.extension.animFrames, true))
                                if (it.giftAudioUrl.endsWith(".mp3", true)) {
                                    animsToDownload.add(AnimDownloadManager.Model(it.id.toString(), it.giftAudioUrl, 1, true))
                                }
                            }
                        }
                        // Regular categories are added even when empty; only isGiftsProcessed
                        // depends on having gifts.
                        appShareData.giftCategories.add(item)
                        if (!isGiftsProcessed && item.gifts.isNotEmpty()) {
                            isGiftsProcessed = true
                        }
                    }
                }
            }
        }
        // Started on every run, even with an empty queue.
        AnimDownloadManager.getInstance(Moco360Application.app).start(animsToDownload, settingServices)
        // Succeeds only when settings, gifts and entrance effects were all loaded
        loadRequireDataResult.postValue(isSettingProcessed && isGiftsProcessed && isEntranceEffectsProcessed)
    }
}
