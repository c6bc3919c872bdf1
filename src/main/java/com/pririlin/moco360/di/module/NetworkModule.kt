/*
 * Builds the HTTP stack: one OkHttpClient and one Retrofit per component, each under a @Named
 * qualifier. Requests on this client pass through HeaderInterceptor, which adds auth, language and
 * device headers. On a 401, Authenticate, under one lock, either retries with a token another
 * thread already stored or, when the body reports an expired token, refreshes both tokens through
 * a separate client and retries. Otherwise it returns null and the 401 reaches the caller. Both
 * read the tokens from AppSharedPreference.
 */
package com.pririlin.moco360.di.module

import android.text.TextUtils

import com.google.gson.Gson
import com.pririlin.moco360.base.model.AppInfo
import com.pririlin.moco360.base.model.AppSharedPreference
import com.pririlin.moco360.base.model.BaseResponseModel
import com.pririlin.moco360.base.model.DeviceUtils
import com.pririlin.moco360.base.model.Error
import com.pririlin.moco360.base.model.GrantType
import com.pririlin.moco360.base.model.HttpRequestInterceptor
import com.pririlin.moco360.base.model.ResponseModel
import com.pririlin.moco360.base.viewmodel.BaseViewModel
import com.pririlin.moco360.login.model.ApiTokenModel
import com.pririlin.moco360.service.UserServices

import dagger.Module
import dagger.Provides

import java.util.concurrent.TimeUnit

import javax.inject.Named
import javax.inject.Singleton

import okhttp3.Authenticator
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import okhttp3.logging.HttpLoggingInterceptor
import okhttp3.logging.HttpLoggingInterceptor.Level

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

@Module
class NetworkModule {
    companion object {
        const val OK_HTTP_CLIENT_NAMED = "OK_HTTP_CLIENT_NAMED"
        const val RETROFIT_NAMED = "RETROFIT_NAMED"

        /**
         * Milliseconds, so 30 seconds each for connect, read and write, in this client and in the
         * refresh client.
         */
        const val TIMEOUT = 30000L
        const val HEADER_AUTHORIZATION = "Authorization"
        const val HEADER_ACCEPT_LANGUAGE = "Accept-Language"
        const val HEADER_DEVICE_ID = "Device-Id"
        const val HEADER_DEVICE_INFO = "Device-Info"

        /**
         * For example "abc" becomes "Bearer abc"; the authenticator compares against this exact
         * form, so setting and checking must both use it.
         */
        fun formatApiToken(apiToken: String): String {
            return String.format("Bearer %s", apiToken)
        }
    }

    @Provides
    @Singleton
    fun provideHttpRequestInterceptor(): HttpRequestInterceptor {
        return HttpRequestInterceptor.instance
    }

    @Provides
    @Singleton
    @Named(OK_HTTP_CLIENT_NAMED)
    fun provideOkHttpClient(appSharedPref: AppSharedPreference): OkHttpClient {
        return OkHttpClient.Builder()
            .connectTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
            .readTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
            .writeTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
            .authenticator(Authenticate.getInstance(appSharedPref))
            .addInterceptor(HeaderInterceptor(appSharedPref))
            .addInterceptor(HttpRequestInterceptor.instance)
            .addInterceptor(HttpLoggingInterceptor().setLevel(Level.NONE))
            .build()
    }

    @Provides
    @Singleton
    @Named(RETROFIT_NAMED)
    fun provideRetrofit(@Named(OK_HTTP_CLIENT_NAMED) okHttpClient: OkHttpClient): Retrofit {
        // Retrofit requires the base URL to end with a slash.
        return Retrofit.Builder()
            .baseUrl("https://api.backend.example/")
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(okHttpClient)
            .build()
    }

    class HeaderInterceptor(private val mAppSharedPref: AppSharedPreference) : Interceptor {
        /**
         * Created on the first intercepted request; the default lazy is synchronized, so
         * concurrent requests share one AppInfo.
         */
        private val mAppInfo: AppInfo by lazy { AppInfo.getInstance(mAppSharedPref.context) }

        override fun intercept(chain: Interceptor.Chain): Response {

            @Suppress("UnnecessaryVariable")
            var originRequest = chain.request()
            var request: Request? = null

            // If building a header throws, only that header is skipped; the others, including
            // Authorization, are still added.
            try {

                val builder = originRequest.newBuilder()
                addHeaderSafely(builder, HEADER_AUTHORIZATION) { formatApiToken(mAppSharedPref.apiToken) }
                addHeaderSafely(builder, HEADER_ACCEPT_LANGUAGE) { DeviceUtils.appLanguageCode }
                addHeaderSafely(builder, HEADER_DEVICE_ID) { DeviceUtils.getDeviceId(mAppSharedPref.context) }
                // OkHttp rejects header values with characters outside its allowed range, such as
                // some device model names; only this header is then dropped. The app version is
                // "name-code", e.g. versionName 2.1 and versionCode 21 give "2.1-21".
                addHeaderSafely(builder, HEADER_DEVICE_INFO) {
                    "{ \"os\": ${DeviceUtils.os}, \"name\": \"${DeviceUtils.model}\", \"version\": \"${DeviceUtils.osVersion}\", \"app_version\":\"${mAppInfo.versionName}-${mAppInfo.versionCode}\" }"
                }
                request = builder.build()

            } catch (ignore: Exception) {
            }

            // request is null only if building failed, and then the untouched original is sent.
            return request?.let { chain.proceed(it) } ?: chain.proceed(originRequest)
        }

        /**
         * value() runs inside the try, so a throwing getter and a rejected value are both skipped
         * the same way.
         */
        private fun addHeaderSafely(builder: Request.Builder, name: String, value: () -> String) {
            try {
                builder.addHeader(name, value())
            } catch (ignore: Exception) {
            }
        }
    }

    class Authenticate(private val mAppSharedPref: AppSharedPreference) : Authenticator {
        /**
         * Serializes authenticate across OkHttp threads, so a thread that was waiting sees any
         * token the previous holder stored.
         */
        private val mLock: Any = Any()

        companion object {
            @Volatile
            private var INSTANCE: Authenticate? = null
            // Double-checked locking: the volatile read skips the lock once set, and the second
            // read inside synchronized stops two threads from each creating one; arguments after
            // the first call are ignored.
            fun getInstance(appSharedPref: AppSharedPreference): Authenticate {
                val instance = INSTANCE

                if (null != instance) {
                    return instance
                }

                return synchronized(this) {

                    val instanceSynchronized = INSTANCE

                    return@synchronized if (null != instanceSynchronized) {
                        instanceSynchronized
                    } else {
                        val instanceNew = Authenticate(appSharedPref)
                        INSTANCE = instanceNew
                        return@synchronized instanceNew
                    }
                }
            }
        }

        override fun authenticate(route: Route?, response: Response): Request? {

            synchronized(mLock) {
                val apiToken = mAppSharedPref.apiToken

                // A mismatch means the stored token changed after this request was sent, e.g. it
                // was sent as "Bearer A" while another thread stored B, so it retries with "Bearer
                // B" without refreshing. A request with no Authorization header also counts as a
                // mismatch.
                if (!response.request.header(HEADER_AUTHORIZATION)
                        .equals(formatApiToken(apiToken))
                ) {
                    return response.request
                        .newBuilder()
                        .header(
                            HEADER_AUTHORIZATION, formatApiToken(mAppSharedPref.apiToken)
                        )
                        .build()
                }

                // Without a body there is no error code to check, so authentication is abandoned.
                val responseBodyError = response.body?.charStream()
                    ?: return null

                try {
                    // A parse failure, a network error in the refresh call or any other exception
                    // lands in the catch and ends in null.
                    val errorModel = Gson().fromJson(
                        responseBodyError,
                        BaseResponseModel::class.java
                    )

                    val error = errorModel.error

                    // Only an expired-token code in the body triggers a refresh. Any other code ends
                    // with null.
                    if (null != error && error.code == Error.API_TOKEN_IS_EXPIRED) {
                        //reload apiToken
                        val apiTokenModel = refreshToken(mAppSharedPref.refreshToken)
                        val apiTokenData = apiTokenModel?.data
                        val apiTokenNew = apiTokenData?.apiToken
                        val refreshTokenNew = apiTokenData?.refreshToken

                        // Both new tokens must be non-empty; otherwise nothing is stored and
                        // control falls through to null.
                        if (!TextUtils.isEmpty(apiTokenNew) && !TextUtils.isEmpty(refreshTokenNew)) {
                            mAppSharedPref.apiToken = apiTokenNew!!
                            mAppSharedPref.refreshToken = refreshTokenNew!!

                            return response.request
                                .newBuilder()
                                .header(HEADER_AUTHORIZATION, formatApiToken(apiTokenNew))
                                .build()
                        }
                    }
                } catch (ignored: Exception) {
                }

                // Null makes OkHttp stop and hand the 401 response to the caller.
                return null
            }
        }

        /**
         * Runs synchronously on the calling OkHttp thread while mLock is held, so other 401s wait
         * until it finishes.
         */
        private fun refreshToken(refreshToken: String): ResponseModel<ApiTokenModel>? {
            val paramsMap = HashMap<String, String?>()

            //auth info
            val grantType = GrantType.REFRESH_TOKEN.toString().lowercase()

            grantType.let { paramsMap["grant_type"] = it }
            paramsMap["refresh_token"] = refreshToken

            val response = getUserServices()
                .refreshApiToken(
                    BaseViewModel.mapToRequestBody(
                        paramsMap
                    )
                )
                .execute()

            // Retrofit gives a null body for a non-2xx response, so a refused refresh returns null
            // here.
            return response?.body()
        }

        /**
         * Builds a new client on every refresh without the authenticator or HeaderInterceptor, so
         * the refresh call carries no Authorization header and its own 401 cannot re-enter
         * authenticate.
         */
        private fun getUserServices(): UserServices {
            val okHttpClient = OkHttpClient
                .Builder()
                .connectTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
                .addInterceptor(HttpRequestInterceptor.instance)
                .addInterceptor(HttpLoggingInterceptor().setLevel(Level.NONE))
                .build()

            return Retrofit.Builder()
                .baseUrl("https://api.backend.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttpClient)
                .build()
                .create(
                    UserServices::class.java
                )
        }
    }
}
