/*
 * Calls the pipeline backend through one lazily built Retrofit service. Every request passes a
 * signing interceptor that is set up with a client id and a secret key from resources. Bodies are
 * converted by a Gson that uses a custom deserializer for SocialItem. getSocialPages unwraps the
 * paged response into its item list, and sendUserData posts user data under a device id that is
 * read off the calling thread.
 */
package com.galvimex.dakar.api.pipeline

import android.content.Context

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.galvimex.dakar.R
import com.galvimex.dakar.api.deserializer.SocialItemDeserializer
import com.galvimex.dakar.model.social.SocialItem
import com.galvimex.dakar.ui.notifications.UserData
import com.galvimex.dakar.util.AppUtils
import com.galvimex.signretrofit.NetcoCurlInterceptor
import com.galvimex.signretrofit.NetcoSignInterceptor
import com.readystatesoftware.chuck.ChuckInterceptor

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class PipelineApiManager(private val appContext: Context) {

    /**
     * Any SocialItem in a response is built by SocialItemDeserializer, including items nested
     * inside SocialData.
     */
    private val apiGson: Gson = GsonBuilder()
        .registerTypeAdapter(SocialItem::class.java, SocialItemDeserializer())
        .create()

    val pipelineService: PipelineApiService by lazy { createService() }

    /**
     * Each direct call builds a new client and service, while pipelineService keeps a single
     * instance.
     */
    fun createService(): PipelineApiService {
        val interceptor = NetcoSignInterceptor.Builder(appContext)
            .setClientId(R.string.pipeline_client_id)
            .setSecretKey(R.string.pipeline_secret_key)
            .build()

        val curlInterceptor = NetcoCurlInterceptor.Builder()
            .enableBaseLogging(false)
            .build()

        val httpClient = OkHttpClient.Builder()
        // Interceptors run in insertion order: Chuck sees each request before the sign interceptor
        // does, and the curl interceptor sees it after.
        httpClient.addInterceptor(ChuckInterceptor(appContext))
        httpClient.addInterceptor(interceptor)
            .addInterceptor(curlInterceptor)

        return Retrofit.Builder()
            .baseUrl(appContext.getString(R.string.pipeline_base_url))
            .client(httpClient.build())
            .addConverterFactory(GsonConverterFactory.create(apiGson))
            .addCallAdapterFactory(
                RxJava2CallAdapterFactory
                    .createWithScheduler(Schedulers.io())
            )
            .build()
            .create(PipelineApiService::class.java)
    }

    fun getSocialPages(page: Int, limit: Int, filter: String?): Single<List<SocialItem>> {
        // The filter is added only when it is non-null. For example, page 2, limit 20 and filter x
        // request social/_/pages/p2/l20?filter=x; with a null filter the request has no query
        // string.
        val params = linkedMapOf<String, String>()
        if (filter != null) {
            params[PipelineApiService.PARAM_FILTER] = filter
        }
        return pipelineService.getSocialPosts(page, limit, params)
            .map { it.socialItems }
    }

    fun sendUserData(userData: UserData): Completable {
        // defer postpones reading the uuid until subscription, and subscribeOn(io) moves that read
        // off the caller's thread. Failures from the read or from the POST end the Completable
        // with an error.
        return Single.defer {
            Single.just(AppUtils.getUuid(appContext))
        }
            .subscribeOn(Schedulers.io())
            .flatMapCompletable { deviceId ->
                pipelineService.sendUserData(deviceId, userData)
            }
    }

    fun stageFilms(): Single<String> {
        // The arguments are fixed, so every call requests stagefilms/fr/0100/M.
        return pipelineService.stageFilms("fr", "0100", "M")
    }
}
