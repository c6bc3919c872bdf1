/*
 * Runs RxJava observables on the io scheduler and hands their results to consumers,
 * ActionLiveData, plain callbacks or error LiveData, keeping each tracked subscription in one
 * CompositeDisposable that onCleared clears. The call variants deliver on the Android main thread,
 * while the receive variants observe on io, so their callbacks run off the main thread.
 * Unsuccessful responses become errors: call throws the response error into its onError consumer,
 * and the receive variants pass it to sendError. appSharedPref must be injected before
 * isNotEnoughCoin or updateUserToFireBase run.
 */
package com.pririlin.moco360.base.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.pririlin.moco360.base.model.ActionLiveData
import com.pririlin.moco360.base.model.AppShareData
import com.pririlin.moco360.base.model.AppSharedPreference
import com.pririlin.moco360.base.model.BaseResponseModel
import com.pririlin.moco360.base.model.DeviceUtils
import com.pririlin.moco360.base.model.Error
import com.pririlin.moco360.base.model.ResponseModel
import com.pririlin.moco360.base.model.UIData
import com.pririlin.moco360.base.model.UIError
import com.pririlin.moco360.chat.model.ChatSDKUtil
import com.pririlin.moco360.login.model.ApiTokenModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

open class BaseViewModel : ViewModel() {
    /**
     * As a lateinit property, reading it before injection throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var appSharedPref: AppSharedPreference

    companion object {
        const val OS = 1
        const val UNMANAGED_ERROR_CODE = -1
        const val UNMANAGED_ERROR_MESSAGE = "[BaseViewModel] -> unmanaged error"

        /**
         * Serializes the map with a fresh Gson into a JSON body; for example mapOf("a" to 1) gives
         * {"a":1}, and Gson's default settings drop entries whose value is null.
         */
        fun mapToRequestBody(params: Map<String, Any?>): RequestBody {
            val json = Gson().toJson(params)
            return json.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        }
    }

    /**
     * onCleared calls clear, not dispose, so the container stays usable and isDisposed keeps
     * returning false afterwards.
     */
    private val mCompositeDisposable: CompositeDisposable by lazy { CompositeDisposable() }
    val errorObserver: MutableLiveData<Throwable> by lazy { MutableLiveData<Throwable>() }

    val appShareData: AppShareData by lazy { AppShareData.instance }

    fun isDisposed() = mCompositeDisposable.isDisposed

    fun <T : BaseResponseModel> call(
        observable: Observable<T>,
        onNext: Consumer<T>,
        onError: Consumer<Throwable>
    ) {
        // Throwing inside the success lambda makes RxJava end the subscription and route the
        // exception to the onError consumer.
        mCompositeDisposable.add(
            observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Token responses are passed on even when not flagged as successful
                    if (it.isSuccess or ((it as? ResponseModel<*>)?.data is ApiTokenModel)) onNext.accept(it)
                    else {
                        // The response's own error is preferred, so onError sees the server-side
                        // cause when one exists.
                        if (it.error != null) throw it.error!!
                        else throw(Exception("[BaseViewModel].call() -> Unmanaged exception"))
                    }
                }, onError)
        )
    }

    fun <T : BaseResponseModel> call(
        observable: Observable<T>,
        actionLiveData: ActionLiveData<T>?,
        expectedData: Any? = null
    ) {
        mCompositeDisposable.add(
            observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The response and, in the next lambda, the Throwable both go to sendAction
                    // with the same expectedData; a null actionLiveData drops both.
                    actionLiveData?.sendAction(it, expectedData)
                }, {
                    actionLiveData?.sendAction(it, expectedData)
                })
        )
    }

    /**
     * Unlike call, this subscription is not added to the container, so the caller owns it and must
     * dispose it or pass it to addDisposable.
     */
    fun <T : BaseResponseModel> callAndReceiveDisposable(
        observable: Observable<T>,
        actionLiveData: ActionLiveData<T>?,
        expectedData: Any? = null
    ): Disposable {
        return observable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                actionLiveData?.sendAction(it, expectedData)
            }, {
                actionLiveData?.sendAction(it, expectedData)
            })
    }

    override fun onCleared() {
        super.onCleared()
        // Disposing pending subscriptions here stops callbacks from firing after the ViewModel is
        // gone.
        mCompositeDisposable.clear()
    }

    fun addDisposable(disposable: Disposable) {
        mCompositeDisposable.add(disposable)
    }

    /**
     * Success needs both isSuccess and non-null data; isSuccess true with data null goes to
     * sendError with it.error. Callbacks run on an io thread.
     */
    fun <D, T : ResponseModel<D>> receiveData(
        observable: Observable<T>, onSuccess: (UIData<D>) -> Unit,
        onError: MutableLiveData<Throwable>? = null, expectedData: Any? = null
    ) {
        mCompositeDisposable.add(
            observable.subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({
                    val result = it.data
                    if (it.isSuccess && result != null) onSuccess(UIData(result, expectedData))
                    else sendError(onError, it.error)
                }, {
                    sendError(onError, it)
                })
        )
    }

    /**
     * Only isSuccess is checked; the Boolean payload is ignored and onSuccess always receives
     * true.
     */
    fun <T : ResponseModel<Boolean>> receiveStatus(
        observable: Observable<T>, onSuccess: (UIData<Boolean>) -> Unit,
        onError: MutableLiveData<Throwable>? = null, expectedData: Any? = null
    ) {
        mCompositeDisposable.add(
            observable.subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({
                    if (it.isSuccess) onSuccess(UIData(true, expectedData))
                    else {
                        sendError(onError, it.error)
                    }
                }, {
                    sendError(onError, it)
                })
        )
    }

    /**
     * Same status-only handling as receiveStatus, but accepts any BaseResponseModel.
     */
    fun <T : BaseResponseModel> receiveStatusOnly(
        observable: Observable<T>, onSuccess: (UIData<Boolean>) -> Unit,
        onError: MutableLiveData<Throwable>? = null, expectedData: Any? = null
    ) {
        mCompositeDisposable.add(
            observable.subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({
                    if (it.isSuccess) onSuccess(UIData(true, expectedData))
                    else {
                        sendError(onError, it.error)
                    }
                }, {
                    sendError(onError, it)
                })
        )
    }

    /**
     * Free-feature users are never short. A missing user counts as 0 coins, so any positive cost
     * returns true and a cost of 0 returns false.
     */
    fun isNotEnoughCoin(cost :Int):Boolean{
        val userModel = appSharedPref.userModel
        if(userModel?.isUsedFeaturesFree == true) return false
        return (userModel?.coinAmount?:0L)<cost
    }

    /**
     * Failures reach the lambda wrapped in UIError with expectedData, on an io thread, instead of
     * going through sendError.
     */
    fun <T : ResponseModel<Boolean>> receiveStatus(
        observable: Observable<T>, onSuccess: (UIData<Boolean>) -> Unit,
        onError: (UIError<Throwable>) -> Unit, expectedData: Any? = null
    ) {
        mCompositeDisposable.add(
            observable.subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({
                    if (it.isSuccess) onSuccess(UIData(true, expectedData))
                    else onError(UIError(it.error as Throwable, expectedData))
                }, {
                    onError(UIError(it, expectedData))
                })
        )
    }

    // Falls back to the shared errorObserver when no target LiveData is given
    fun sendError(givingError: MutableLiveData<Throwable>?, t: Throwable?) {
        // postValue is used because the receive variants call this from io threads, where setValue
        // would throw.
        var error = givingError
        if (error == null) error = errorObserver
        // A null throwable is replaced with an Error carrying code -1, so observers never receive
        // null.
        if (t == null) {
            val notNullError = Error(
                UNMANAGED_ERROR_CODE,
                UNMANAGED_ERROR_MESSAGE
            )
            error.postValue(notNullError)
            return
        }
        error.postValue(t)
        return
    }
     /**
      * Acts only when the stored language differs from the device's. The model is saved locally
      * before the chat update, and the update's result is ignored.
      */
     fun updateUserToFireBase() {
        appSharedPref.userModel?.let { userModel ->
            if (userModel.deviceLanguage == DeviceUtils.getDeviceLanguageCode()) return
            userModel.deviceLanguage = DeviceUtils.getDeviceLanguageCode()
            appSharedPref.setUserModel(userModel)

            // Added to the container so onCleared cancels a pending update.
            addDisposable(ChatSDKUtil.updateUser(userModel) { _, _ ->

            })
        }
    }

}
