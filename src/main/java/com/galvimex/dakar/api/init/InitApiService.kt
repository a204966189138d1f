/*
 * Declares two init calls that each take a full URL. Both return the raw body as a string, and the
 * email is sent form-encoded under the key email.
 */
package com.galvimex.dakar.api.init

import io.reactivex.Single

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

interface InitApiService {

    @GET
    fun getInitConfig(@Url url: String): Single<String>

    @FormUrlEncoded
    @POST
    fun sendNotificationEmail(@Url url: String, @Field("email") email: String): Single<String>
}
