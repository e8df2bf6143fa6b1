/*
 * Declares two Retrofit GETs keyed by a date string sent as the date query parameter: one for the
 * working periods and one for the available hours of that date.
 */
package br.com.telvazo.otto.data.remote.services

import br.com.telvazo.otto.data.remote.models.GetHoursResponse
import br.com.telvazo.otto.data.remote.models.WorkingPeriodResponse
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Each call emits once through an RxJava Single with its own response type.
 */
interface WorkingPeriodService {

    /**
     * Gets working periods
     *
     * @param date
     */
    @GET("getWorkingPeriods")
    fun getWorkingPeriods(@Query("date") date: String): Single<WorkingPeriodResponse>

    /**
     *
     * Gets available hours
     *
     * @param date
     */
    @GET("getHours")
    fun getHours(@Query("date") date: String): Single<GetHoursResponse>

}
