/*
 * Declares the pipeline endpoints relative to the base URL. One is a paged social feed whose page
 * and limit are path segments, with extra query parameters taken from a map. The others are a
 * user-data POST keyed by device id and a stage-films GET built from three path segments.
 */
package com.galvimex.dakar.api.pipeline

import com.galvimex.dakar.model.social.SocialData
import com.galvimex.dakar.ui.notifications.UserData

import io.reactivex.Completable
import io.reactivex.Single

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.QueryMap

interface PipelineApiService {

    @GET("social/_/pages/p{page}/l{limit}")
    fun getSocialPosts(@Path("page") page: Int, @Path("limit") limit: Int, @QueryMap params: MutableMap<String, String>): Single<SocialData>

    @POST("user/{deviceId}")
    fun sendUserData(@Path("deviceId") deviceId: String, @Body userData: UserData): Completable

    companion object {
        const val PARAM_FILTER = "filter"
    }

    @GET("stagefilms/{lang}/{stage}/{category}")
    fun stageFilms(
        @Path("lang") language: String,
        @Path("stage") stageNumber: String,
        @Path("category") category: String
    ): Single<String>
}
