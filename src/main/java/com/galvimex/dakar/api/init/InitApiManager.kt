/*
 * Fetches the startup configuration and posts a notification email address through one Retrofit
 * service that is built once, on first use. Only the scalars converter is registered, so every
 * response arrives as a raw string. getInitConfig parses that string into InitConfig with the
 * shared Gson, and sendNotificationEmail returns it unchanged. Both URLs are read from string
 * resources per call, and relative ones resolve against the base URL.
 */
package com.galvimex.dakar.api.init

import android.content.Context

import com.google.gson.Gson
import com.galvimex.dakar.R
import com.galvimex.dakar.api.DakarApi
import com.galvimex.dakar.model.init.InitConfig
import com.galvimex.signretrofit.NetcoCurlInterceptor
import com.readystatesoftware.chuck.ChuckInterceptor

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

class InitApiManager(val context: Context) {

    companion object {
        internal val GSON = Gson()
    }

    /**
     * Built on first use, so the client and Retrofit instance are created once per manager, from
     * the context held at that moment.
     */
    private val apiService: InitApiService by lazy {
        createInitService()
    }

    private fun createInitService(): InitApiService {
        val httpClient = OkHttpClient.Builder()

        val curlInterceptor = NetcoCurlInterceptor.Builder()
            .enableBaseLogging(false)
            .build()
        httpClient.addInterceptor(curlInterceptor)

        DakarApi.createCacheForOkHTTP(httpClient)

        // Application interceptors run in the order they are added, so the curl interceptor
        // handles each request before the Chuck interceptor does.
        httpClient.addInterceptor(ChuckInterceptor(context))

        // Creating the adapter with the io scheduler subscribes every call there, so callers need
        // no subscribeOn of their own.
        return Retrofit.Builder()
            .baseUrl(context.getString(R.string.config_base_url))
            .client(httpClient.build())
            .addConverterFactory(ScalarsConverterFactory.create())
            .addCallAdapterFactory(
                RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io())
            )
            .build()
            .create(InitApiService::class.java)
    }

    fun getInitConfig(): Single<InitConfig> {
        val initConfigUrl = context.getString(R.string.config_url)
        // The parsing runs inside map, so a malformed body makes fromJson throw and that reaches
        // subscribers as onError rather than a crash.
        return apiService.getInitConfig(initConfigUrl).map { response ->
            GSON.fromJson(response, InitConfig::class.java)
        }
    }

    fun sendNotificationEmail(email: String): Single<String> {
        val url = context.getString(R.string.notification_email_api)
        return apiService.sendNotificationEmail(url, email)
    }
}
