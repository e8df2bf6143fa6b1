/*
 * Implements OrderRepository by handing most requests to one of three remote data sources: working
 * periods, employee agenda and earnings, and order actions. Most methods pass their arguments
 * straight through. Two methods do more work. blockUnblockDate chooses between blocking and
 * unblocking and turns the Calendar into text. finishOrder wraps the signature file as a multipart
 * form part before sending. The repository holds no state beyond its data sources.
 */
package br.com.telvazo.otto.data.repositories

import br.com.telvazo.otto.data.local.model.BlockPeriodModel
import br.com.telvazo.otto.data.remote.datasources.EmployeeRemoteDataSource
import br.com.telvazo.otto.data.remote.datasources.OrderRemoteDataSource
import br.com.telvazo.otto.data.remote.datasources.WorkingPeriodRemoteDataSource
import br.com.telvazo.otto.data.remote.models.AddAditionalRequest
import br.com.telvazo.otto.data.remote.models.FinishOrderRequest
import br.com.telvazo.otto.data.remote.models.GetAgendaResponse
import br.com.telvazo.otto.utils.extensions.displayName

import io.reactivex.Single

import java.io.File
import java.util.Calendar

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class OrdersRepositoryImpl(
    private val employeeDataSource: EmployeeRemoteDataSource,
    private val workingDataSource: WorkingPeriodRemoteDataSource,
    private val orderDataSource: OrderRemoteDataSource
) : OrderRepository {
    override fun getHours(date: String) = workingDataSource.getHours(date)

    override fun getNextOrder() = employeeDataSource.getNextService()

    override fun getMonthOrders(month: Int, year: Int) = employeeDataSource.getAgenda(month, year)

    override fun getWorkingPeriods(date: String) = workingDataSource.getWorkingPeriods(date)

    /**
     * The flag only picks the branch. Both branches send the same pair, the period's serverName
     * and the date text, and either branch yields a Single of GetAgendaResponse.
     */
    override fun blockUnblockDate(isBlocking: Boolean, period: BlockPeriodModel, date: Calendar): Single<GetAgendaResponse> {
        return if (isBlocking) {
            blockDate(period, date)
        } else {
            unblockDate(period, date)
        }
    }

    /**
     * The Calendar's Date is turned into text by displayName with the day/month/year pattern, and
     * the period travels only as its serverName.
     */
    private fun blockDate(period: BlockPeriodModel, date: Calendar) = employeeDataSource.blockDate(period.serverName, date.time.displayName("dd/MM/yyyy"))

    private fun unblockDate(period: BlockPeriodModel, date: Calendar) = employeeDataSource.unblockDate(period.serverName, date.time.displayName("dd/MM/yyyy"))

    /**
     * pictures may be null, and the list is forwarded as given.
     */
    override fun addObservation(body: RequestBody, pictures: List<MultipartBody.Part>?) = orderDataSource.addObservation(body, pictures)

    override fun addAdditional(body: AddAditionalRequest) = orderDataSource.addAdditional(body)

    override fun hadProblem(orderId: String, problemId: String) = orderDataSource.hadProblem(orderId, problemId)

    override fun checkIn(orderId: String) = orderDataSource.checkIn(orderId)

    override fun finishOrder(orderId: String, clientName: String?, signature: File, isServiceDone: Boolean): Single<Any> {
        val signaturePart = MultipartBody.Part.createFormData("signature", signature.name, RequestBody.create(MediaType.parse("image/*"), signature))
        val body = FinishOrderRequest(orderId, clientName, signaturePart, isServiceDone)
        return OrderRemoteDataSource.finishOrder(body)
    }

    /**
     * Month and year arrive here as strings, whereas getMonthOrders takes them as Int.
     */
    override fun getMoney(month: String, year: String) = employeeDataSource.getMoney(month, year)

}
