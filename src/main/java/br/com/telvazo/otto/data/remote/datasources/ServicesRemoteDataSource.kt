/*
 * Fetches service categories by forwarding to a ServicesService that is created once, when the
 * object is first used.
 */
package br.com.telvazo.otto.data.remote.datasources

import br.com.telvazo.otto.data.remote.ServiceGenerator
import br.com.telvazo.otto.data.remote.interceptors.AddCookieInterceptor
import br.com.telvazo.otto.data.remote.interceptors.ReceivedCookieInterceptor
import br.com.telvazo.otto.data.remote.interceptors.UnauthorisedInterceptor
import br.com.telvazo.otto.data.remote.models.Category
import br.com.telvazo.otto.data.remote.services.ServicesService

import io.reactivex.Single

/**
 * Singleton delegating to one ServicesService.
 */
object ServicesRemoteDataSource {

    /**
     * The field's type is inferred from the result of createCommonService. The three interceptors
     * are passed in the same order as in the other data sources.
     */
    private val service = ServiceGenerator.createCommonService(
        ServicesService::class.java,
        listOf(
            ReceivedCookieInterceptor(),
            AddCookieInterceptor(),
            UnauthorisedInterceptor()
        ),
        "https://api.backend.example/api/services/"
    )

    fun getCategories(): Single<List<Category>> = service.getCategories()
}
