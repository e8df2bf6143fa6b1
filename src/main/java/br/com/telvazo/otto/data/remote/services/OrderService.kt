/*
 * Declares the Retrofit calls that act on one order: checking in, reporting a problem, adding an
 * additional service, adding an observation with optional pictures, and finishing it with a
 * signature. Each returns an RxJava Single that emits once, and four of the five decode the
 * updated Order. The annotations on each endpoint choose its encoding: form fields, a serialized
 * body object, or multipart parts.
 */
package br.com.telvazo.otto.data.remote.services

import br.com.telvazo.otto.data.remote.models.AddAditionalRequest
import br.com.telvazo.otto.data.remote.models.Order
import io.reactivex.Single
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * finishOrder sends the order id, the optional client name and the done flag as query parameters,
 * and only the signature goes as a multipart part.
 */
interface OrderService {

    /**
     * Adds an observation to order
     */
    @Multipart
    @POST("addObservation")
    fun addObservation(@Part("body") body: RequestBody,
                       @Part pictures: List<MultipartBody.Part>?):
        Single<Order>

    /**
     * Finishes order
     */
    @Multipart
    @POST("finishOrder")
    fun finishOrder(@Query("order_id") orderId: String,
                    @Query("signature_name") clientName: String?,
                    @Part signature: MultipartBody.Part,
                    @Query("service_done") isServiceDone: Boolean
        ): Single<Any>

    /**
     * Checks into order
     */
    @POST("checkin")
    @FormUrlEncoded
    fun checkIn(@Field("order_id") orderId: String): Single<Order>

    /**
     * Adds a problem to order
     *
     * @param problemId
     * @param orderId
     */
    @POST("hadProblem")
    @FormUrlEncoded
    fun hadProblem(@Field("order_id") orderId: String,
                   @Field("problem_id") problemId: String): Single<Order>

    /**
     * Adds an additional service to order
     */
    @POST("addAdditional")
    fun addAdditional(@Body body: AddAditionalRequest): Single<Order>

}
