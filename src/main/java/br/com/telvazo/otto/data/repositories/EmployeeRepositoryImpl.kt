/*
 * Implements EmployeeRepository by forwarding each call, with its arguments untouched, to
 * EmployeeRemoteDataSource. Checks on the month and year ranges, the meaning of the hour, and
 * error handling are all left to that data source. No local state is kept.
 */
package br.com.telvazo.otto.data.repositories

import br.com.telvazo.otto.data.remote.datasources.EmployeeRemoteDataSource
import br.com.telvazo.otto.data.remote.models.GetAgendaResponse
import br.com.telvazo.otto.data.remote.models.Order
import io.reactivex.Single

class EmployeeRepositoryImpl(
        private val employeeRemoteDataSource: EmployeeRemoteDataSource
) : EmployeeRepository {

    override fun getHistory(month: Int, year: Int): Single<List<Order>> =
            employeeRemoteDataSource.getHistory(month, year)

    override fun rejectOrder(orderId: String): Single<Any> =
            employeeRemoteDataSource.rejectOrder(orderId)

    override fun acceptOrder(orderId: String, hour: Int): Single<GetAgendaResponse> =
            employeeRemoteDataSource.acceptOrder(orderId, hour)

}
