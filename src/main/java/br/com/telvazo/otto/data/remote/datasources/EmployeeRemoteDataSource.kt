/*
 * Forwards agenda, order, history, earnings and date-blocking calls to the employees service on
 * the common client and returns each Single as is. Only getAgenda changes an argument before
 * forwarding it.
 */
package br.com.telvazo.otto.data.remote.datasources

import br.com.telvazo.otto.data.remote.ServiceGenerator
import br.com.telvazo.otto.data.remote.interceptors.AddCookieInterceptor
import br.com.telvazo.otto.data.remote.interceptors.UnauthorisedInterceptor
import br.com.telvazo.otto.data.remote.models.GetAgendaResponse
import br.com.telvazo.otto.data.remote.models.GetMoneyResponse
import br.com.telvazo.otto.data.remote.models.Order
import br.com.telvazo.otto.data.remote.services.EmployeesService
import io.reactivex.Single

object EmployeeRemoteDataSource {
    private val service = ServiceGenerator.createCommonService(EmployeesService::class.java,
        listOf(AddCookieInterceptor(), UnauthorisedInterceptor()),
        "https://api.backend.example/api/employees/")

    fun getAgenda(month: Int, year: Int): Single<GetAgendaResponse> {
        // The month is shifted by one, so callers pass a zero-based month: 0 reaches the service
        // as 1, and 11 as 12.
        return service.getAgenda(month + 1, year)
    }

    fun getNextService(): Single<Order> {
        return service.getNextOrder()
    }


    /**
     * Unlike getAgenda, this passes month through unchanged, so callers must already use the
     * numbering the endpoint expects; getMoney likewise passes its strings through.
     */
    fun getHistory(month: Int, year: Int): Single<List<Order>> {
        return service.getHistory(month, year)
    }


    fun blockDate(period: String, date: String): Single<GetAgendaResponse> {
        return service.blockDate(period, date)
    }


    fun unblockDate(period: String, date: String): Single<GetAgendaResponse> {
        return service.unblockDate(period, date)
    }

    fun getMoney(month: String, year: String): Single<GetMoneyResponse> {
        return service.getMoney(month, year)
    }

    fun rejectOrder(orderId: String): Single<Any> {
        return service.rejectOrder(orderId)
    }

    /**
     * hour is forwarded as given, with no range check here.
     */
    fun acceptOrder(orderId: String, hour: Int): Single<GetAgendaResponse> {
        return service.acceptOrder(orderId, hour)
    }


}
