package br.com.telvazo.otto.data.remote.services

import br.com.telvazo.otto.data.remote.models.StatusResponse
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * A blank userId is still sent, as an empty employee_id value.
 */
interface HomeService {

    /**
     * Gets current status
     *
     * @param userId the employee id, sent as a query parameter
     */
    @GET("getStatus")
    fun getStatus(@Query("employee_id") userId: String): Single<StatusResponse>

}
