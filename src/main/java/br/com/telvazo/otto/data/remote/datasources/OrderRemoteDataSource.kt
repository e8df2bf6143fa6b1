/*
 * Forwards order actions (observations, additionals, check-in, finishing and problem reports) to
 * one OrderService, which is built on first access of the object. Each method returns the
 * service's Single as is.
 */
package br.com.telvazo.otto.data.remote.datasources

import br.com.telvazo.otto.data.remote.ServiceGenerator
import br.com.telvazo.otto.data.remote.interceptors.AddCookieInterceptor
import br.com.telvazo.otto.data.remote.interceptors.ReceivedCookieInterceptor
import br.com.telvazo.otto.data.remote.interceptors.UnauthorisedInterceptor
import br.com.telvazo.otto.data.remote.models.AddAditionalRequest
import br.com.telvazo.otto.data.remote.models.FinishOrderRequest
import br.com.telvazo.otto.data.remote.models.Order
import br.com.telvazo.otto.data.remote.services.OrderService

import io.reactivex.Single

import okhttp3.MultipartBody
import okhttp3.RequestBody

object OrderRemoteDataSource {

    private val service: OrderService = ServiceGenerator.createCommonService(
        OrderService::class.java,
        listOf(
            ReceivedCookieInterceptor(),
            AddCookieInterceptor(),
            UnauthorisedInterceptor()
        ),
        "https://api.backend.example/api/orders/"
    )

    /**
     * pictures may be null and is handed over unchanged.
     */
    fun addObservation(
        body: RequestBody,
        pictures: List<MultipartBody.Part>?
    ): Single<Order> = service.addObservation(body, pictures)

    fun addAdditional(body: AddAditionalRequest): Single<Order> = service.addAdditional(body)

    fun checkIn(orderId: String): Single<Order> = service.checkIn(orderId)

    /**
     * The request is split into four positional arguments, so this order must match the service
     * method's parameters. If two of these fields share a type, swapping them would still compile
     * but would send values to the wrong place.
     */
    fun finishOrder(request: FinishOrderRequest): Single<Any> = service.finishOrder(
        request.orderId,
        request.clientName,
        request.signature,
        request.isServiceDone
    )

    fun hadProblem(orderId: String, problemId: String): Single<Order> = service.hadProblem(orderId, problemId)
}
