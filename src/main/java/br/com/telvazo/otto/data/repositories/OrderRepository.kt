/*
 * Declares order and schedule operations: monthly earnings and agenda, blocking or unblocking a
 * period on a date, reporting a problem, check-in, the next order, working periods and hours for a
 * date, and adding observations, extras and the closing signature.
 */
package br.com.telvazo.otto.data.repositories

import br.com.telvazo.otto.data.local.model.BlockPeriodModel
import br.com.telvazo.otto.data.remote.models.AddAditionalRequest
import br.com.telvazo.otto.data.remote.models.GetAgendaResponse
import br.com.telvazo.otto.data.remote.models.GetMoneyResponse
import br.com.telvazo.otto.data.remote.models.Hour
import br.com.telvazo.otto.data.remote.models.Order
import br.com.telvazo.otto.data.remote.models.WorkingPeriodResponse
import io.reactivex.Single
import java.io.File
import java.util.Calendar
import okhttp3.MultipartBody
import okhttp3.RequestBody

interface OrderRepository {
    /**
     * Month and year are Strings here but Ints in getMonthOrders, so callers must format them to
     * match each method.
     */
    fun getMoney(month: String, year: String): Single<GetMoneyResponse>

    fun getMonthOrders(month: Int, year: Int): Single<GetAgendaResponse>
    /**
     * isBlocking chooses between blocking and unblocking the same period and date; the agenda is
     * returned afterwards.
     */
    fun blockUnblockDate(
            isBlocking: Boolean,
            period: BlockPeriodModel,
            date: Calendar
    ): Single<GetAgendaResponse>

    fun hadProblem(orderId: String, problemId: String): Single<Order>

    fun getNextOrder(): Single<Order>

    fun checkIn(orderId: String): Single<Order>

    fun getWorkingPeriods(date: String): Single<WorkingPeriodResponse>

    fun getHours(date: String): Single<List<Hour>>

    fun addObservation(body: RequestBody, pictures: List<MultipartBody.Part>?): Single<Order>

    fun addAdditional(body: AddAditionalRequest): Single<Order>

    fun finishOrder(
            orderId: String,
            clientName: String?,
            signature: File,
            isServiceDone: Boolean
    ): Single<Any>
}
