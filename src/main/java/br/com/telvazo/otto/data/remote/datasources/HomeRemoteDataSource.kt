/*
 * Fetches a user's status from the home service on the common client, whose list adds cookie
 * receive, cookie add and unauthorised interceptors after the generator's own.
 */
package br.com.telvazo.otto.data.remote.datasources

import br.com.telvazo.otto.data.remote.ServiceGenerator
import br.com.telvazo.otto.data.remote.interceptors.AddCookieInterceptor
import br.com.telvazo.otto.data.remote.interceptors.ReceivedCookieInterceptor
import br.com.telvazo.otto.data.remote.interceptors.UnauthorisedInterceptor
import br.com.telvazo.otto.data.remote.models.StatusResponse
import br.com.telvazo.otto.data.remote.services.HomeService
import io.reactivex.Single

object HomeRemoteDataSource {

    private val service = ServiceGenerator.createCommonService(HomeService::class.java,
            listOf(ReceivedCookieInterceptor(),
                    AddCookieInterceptor(),
                    UnauthorisedInterceptor()),
            "https://api.backend.example/api/home/")

    /**
     * userId is forwarded as given, and the service's Single is returned unchanged.
     */
    fun getStatus(userId: String): Single<StatusResponse> {
        return service.getStatus(userId)
    }
}
