package br.com.telvazo.otto.data.remote.services

import br.com.telvazo.otto.data.remote.models.GetAgendaResponse
import br.com.telvazo.otto.data.remote.models.GetMoneyResponse
import br.com.telvazo.otto.data.remote.models.Order
import io.reactivex.Single
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * getAgenda and getHistory take month and year as Int, while getMoney takes Strings. All of them
 * go out as query values, so 3 and "3" give the same month=3. blockDate, unblockDate and
 * acceptOrder all return the updated agenda. The acceptOrder hour goes out as its decimal text.
 */
interface EmployeesService {

    /**
     * Gets next order
     *
     */
    @GET("nextOrder")
    fun getNextOrder(): Single<Order>

    /**
     * Gets agenda
     *
     */
    @GET("getAgenda")
    fun getAgenda(@Query("month") month: Int, @Query("year") year: Int): Single<GetAgendaResponse>

    /**
     * Gets history
     *
     */
    @GET("getHistory")
    fun getHistory(@Query("month") month: Int, @Query("year") year: Int): Single<List<Order>>

    /**
     * Gets extracts
     *
     * @param year
     * @param month
     */
    @GET("getMoney")
    fun getMoney(@Query("month") month: String,
                 @Query("year") year: String): Single<GetMoneyResponse>

    /**
     * Adds a date
     *
     * @param period the period/day to be added
     * @param date the date selected
     */
    @POST("addNoWork")
    @FormUrlEncoded
    fun blockDate(@Field("period") period: String,
                 @Field("date") date: String): Single<GetAgendaResponse>

    /**
     * Removes a date
     *
     * @param period the period/day to be removed
     * @param date the date selected
     */
    @POST("removeNoWork")
    @FormUrlEncoded
    fun unblockDate(@Field("period") period: String,
                    @Field("date") date: String): Single<GetAgendaResponse>

    /**
     * Accept order
     *
     * @param orderId
     * @param hour
     */
    @POST("acceptOrder")
    @FormUrlEncoded
    fun acceptOrder(@Field("order_id") orderId: String,
                    @Field("hour") hour: Int): Single<GetAgendaResponse>

    /**
     * Reject order
     *
     * @param orderId
     */
    @POST("rejectOrder")
    @FormUrlEncoded
    fun rejectOrder(@Field("order_id") orderId: String): Single<Any>

}
