/*
 * Singleton holding the application context, from which it lazily builds one manager per backend
 * on first use. It also offers a shared OkHttp disk cache and a config accessor. init must run
 * first, because the managers, the cache helper and initConfig all read the lateinit context.
 */
package com.galvimex.dakar.api

import android.content.Context
import com.galvimex.dakar.DakarApplication
import com.galvimex.dakar.api.init.InitApiManager
import com.galvimex.dakar.api.pipeline.PipelineApiManager
import com.galvimex.dakar.api.thefanclub.TheFanClubApiManager
import com.galvimex.dakar.model.init.InitConfig
import io.reactivex.plugins.RxJavaPlugins
import java.io.File
import okhttp3.Cache
import okhttp3.OkHttpClient

/**
 * 10 × 1024 × 1024 = 10,485,760 bytes.
 */
const val CACHE_SIZE_BYTES = 10 * 1024 * 1024L

object DakarApi {

    private lateinit var context: Context

    val initApiManager by lazy {
        InitApiManager(context)
    }

    val thefanclubApiManager by lazy {
        TheFanClubApiManager(context)
    }

    val pipelineApiManager by lazy {
        PipelineApiManager(context)
    }

    fun init(context: Context) {
        // Keeps the application context rather than the one passed in, so an Activity argument is
        // not retained.
        DakarApi.context = context.applicationContext

        // Swallow undeliverable Rx errors
        RxJavaPlugins.setErrorHandler {}
    }

    fun createCacheForOkHTTP(okBuilder: OkHttpClient.Builder) {
        val httpCacheDirectory = File(context.cacheDir.absolutePath, "HttpCache")

        okBuilder.cache(Cache(httpCacheDirectory, CACHE_SIZE_BYTES))
    }

    /**
     * Never null: falls back to a default InitConfig() when the application has none. The cast
     * requires the app to run as DakarApplication.
     */
    val initConfig: InitConfig
        get() {
            return (context.applicationContext as DakarApplication).initConfig ?: InitConfig()
        }
}
