/*
 * OkHttp interceptor that points outgoing requests at a base URL set at runtime, shared as one
 * lazily created instance. setBaseUrl splits the URL into scheme, host and port fields. intercept
 * reads those fields on every call and puts them into the request URL, keeping its path and query.
 */
package com.pririlin.moco360.base.model

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Response

class HttpRequestInterceptor private constructor() : Interceptor {

    private var mScheme: String? = null
    private var mHost: String? = null
    private var mPort: Int? = null

    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        val scheme = mScheme
        val host = mHost
        val port = mPort

        // If setBaseUrl was never called, or was given an unparsable URL, requests pass through
        // unchanged.
        if (scheme != null && host != null && port != null) {
            val url = request.url.newBuilder()
                    .scheme(scheme)
                    .host(host)
                    .port(port)
                    .build()

            request = request.newBuilder().url(url).build()
        }
        return chain.proceed(request)
    }

    fun setBaseUrl(url: String) {
        val httpUrl = url.toHttpUrlOrNull()
        mScheme = httpUrl?.scheme
        mHost = httpUrl?.host
        mPort = httpUrl?.port
    }

    companion object {
        @Volatile
        private var cachedInstance: HttpRequestInterceptor? = null

        val instance: HttpRequestInterceptor
            get() {
                // Double-checked locking: the second null check inside synchronized stops two
                // threads from each building an instance.
                return cachedInstance ?: synchronized(this) {
                    cachedInstance ?: HttpRequestInterceptor().also { cachedInstance = it }
                }
            }
    }

}
