/*
 * Declares employee order operations: monthly history, accepting an order at a given hour (which
 * returns the agenda), and rejecting one.
 */
package br.com.telvazo.otto.data.repositories

import br.com.telvazo.otto.data.remote.models.GetAgendaResponse
import br.com.telvazo.otto.data.remote.models.Order
import io.reactivex.Single

interface EmployeeRepository {
    fun getHistory(month: Int, year: Int): Single<List<Order>>

    fun acceptOrder(orderId: String, hour: Int): Single<GetAgendaResponse>

    fun rejectOrder(orderId: String): Single<Any>
}
