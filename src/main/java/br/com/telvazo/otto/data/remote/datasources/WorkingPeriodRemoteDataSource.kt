/*
 * Reads working periods and available hours for a date through one WorkingPeriodService, built on
 * first access. getHours maps each raw entry of response.hours to an Hour, keeping their order.
 * Three entries yield three Hour objects, and an empty list yields an empty list. A failing
 * request skips the mapping and reaches the subscriber as an error.
 */
package br.com.telvazo.otto.data.remote.datasources

import br.com.telvazo.otto.data.remote.ServiceGenerator
import br.com.telvazo.otto.data.remote.interceptors.AddCookieInterceptor
import br.com.telvazo.otto.data.remote.interceptors.ReceivedCookieInterceptor
import br.com.telvazo.otto.data.remote.interceptors.UnauthorisedInterceptor
import br.com.telvazo.otto.data.remote.models.Hour
import br.com.telvazo.otto.data.remote.models.WorkingPeriodResponse
import br.com.telvazo.otto.data.remote.services.WorkingPeriodService

import io.reactivex.Single

object WorkingPeriodRemoteDataSource {

    private val service: WorkingPeriodService = ServiceGenerator.createCommonService(
        WorkingPeriodService::class.java,
        listOf(
            ReceivedCookieInterceptor(),
            AddCookieInterceptor(),
            UnauthorisedInterceptor()
        ),
        "https://api.backend.example/api/working_periods/"
    )

    /**
     * The date string is forwarded as given, and its format is not checked here.
     */
    fun getWorkingPeriods(date: String): Single<WorkingPeriodResponse> = service.getWorkingPeriods(date)

    // Each hour from the response starts out unselected.
    fun getHours(date: String): Single<List<Hour>> = service.getHours(date).map { response ->
        response.hours.map { Hour(it, isSelected = false) }
    }
}
