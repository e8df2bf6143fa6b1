package br.com.telvazo.otto.data.remote.services

import io.reactivex.Single
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Token, os and device are non-null form fields, so every call sends all three.
 */
interface FirebaseService {

    /**
     * Registers firebase tokens
     *
     * @param token
     * @param os the device OS
     * @param device the device
     */
    @POST("registerToken")
    @FormUrlEncoded
    fun registerToken(@Field("token") token: String,
                      @Field("os") os: String,
                      @Field("device") device: String):
        Single<Any>

}
