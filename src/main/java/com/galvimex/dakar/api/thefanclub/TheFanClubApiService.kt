/*
 * Declares the Retrofit GET endpoints of the fan club backend. Each method fills the named path
 * segments from its arguments into a relative path that ends in ".ijson", except getContentByUrl,
 * which takes the whole address. Every call returns an RxJava Single holding the raw response body
 * as a String, so callers must parse it themselves.
 */
package com.galvimex.dakar.api.thefanclub

import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Url

interface TheFanClubApiService {
    @GET("get_filter_stages/{locale}.ijson")
    fun getFilterStages(
            @Path("locale") locale: String
    ): Single<String>

    /**
     * Retrofit binds path values by name, not by position, so category fills the first segment
     * even though locale is declared first.
     */
    @GET("listestages/{category}/{locale}.ijson")
    fun getRouteStages(
            @Path("locale") locale: String,
            @Path("category") category: Int
    ): Single<String>

    @GET("getheaderhome/{locale}.ijson")
    fun getHeaderHome(
            @Path("locale") locale: String
    ): Single<String>

    /**
     * stageId may be null in Kotlin, but Retrofit rejects a null path value with an
     * IllegalArgumentException when the call is built.
     */
    @GET("detailstages/{stageId}/{locale}.ijson")
    fun getRouteStageDetail(
            @Path("stageId") stageId: String?,
            @Path("locale") locale: String
    ): Single<String>

    @GET("listecoureurs/{category}.ijson")
    fun getPilots(
            @Path("category") category: Int
    ): Single<String>

    @GET("listgalleries/{locale}.ijson")
    fun getListGalleries(
            @Path("locale") locale: String
    ): Single<String>

    /**
     * limit and offset are Strings and are placed into the path as given.
     */
    @GET("listgalleriesphotos/{id}/{limit}/{offset}.ijson")
    fun getPhotosByGallery(
            @Path("id") id: String,
            @Path("limit") limit: String,
            @Path("offset") offset: String
    ): Single<String>

    @GET("listinterviews/{locale}/{count}/{page}.ijson")
    fun getInterviews(
            @Path("locale") locale: String,
            @Path("count") count: Int,
            @Path("page") page: Int
    ): Single<String>

    /**
     * The segment after page is a fixed 0, so this request cannot share a path with getNewsByType,
     * whose fourth segment varies.
     */
    @GET("listnews/{locale}/{count}/{page}/0/{category}.ijson")
    fun getNews(
            @Path("locale") locale: String,
            @Path("count") count: Int,
            @Path("page") page: Int,
            @Path("category") category: Int
    ): Single<String>

    @GET("listnews/{locale}/{count}/{page}/{newsType}.ijson")
    fun getNewsByType(
            @Path("locale") locale: String,
            @Path("count") count: Int,
            @Path("page") page: Int,
            @Path("newsType") newsType: String
    ): Single<String>

    @GET
    fun getContentByUrl(@Url url: String): Single<String>

    /**
     * This getNews overload is chosen by its (String, String, Int, Int, String) signature, and it
     * puts the type segment before count.
     */
    @GET("listnews/{locale}/{type}/{count}/{page}/{category}.ijson")
    fun getNews(
            @Path("locale") locale: String,
            @Path("type") type: String,
            @Path("count") count: Int,
            @Path("page") page: Int,
            @Path("category") category: String
    ): Single<String>

    /**
     * The path order is limit, page, category, stageId, which differs from the argument order.
     */
    @GET("showmoreranksbystage/{limit}/{page}/{category}/{stageId}.ijson")
    fun getRankings(
            @Path("category") category: Int,
            @Path("stageId") stageId: String?,
            @Path("page") page: Int,
            @Path("limit") limit: Int
    ): Single<String>

    /**
     * The two underscore segments are literal parts of the path.
     */
    @GET("withdrawals/{category}/_/_.ijson")
    fun getRankingsWithdrawals(
            @Path("category") category: Int
    ): Single<String>

    @GET("usersubscription/{email}/{locale}/{newsletterAcceptance}/{partnersAcceptance}.ijson")
    fun userSubscription(
        @Path("email") email: String,
        @Path("locale") locale: String,
        @Path("newsletterAcceptance") newsletterAcceptance: String,
        @Path("partnersAcceptance") partnersAcceptance: String
    ): Single<String>

    @GET("get_dailymotion_videos/{locale}/{stage}.ijson")
    fun getDailymotionVideos(
        @Path("locale") locale: String,
        @Path("stage") stage: String
    ): Single<String>

}
