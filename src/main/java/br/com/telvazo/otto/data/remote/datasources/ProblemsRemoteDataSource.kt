/*
 * Exposes the problems list through a singleton that holds one ProblemsService, created on first
 * access with the same three interceptors and the problems base URL.
 */
package br.com.telvazo.otto.data.remote.datasources

import br.com.telvazo.otto.data.remote.ServiceGenerator
import br.com.telvazo.otto.data.remote.interceptors.AddCookieInterceptor
import br.com.telvazo.otto.data.remote.interceptors.ReceivedCookieInterceptor
import br.com.telvazo.otto.data.remote.interceptors.UnauthorisedInterceptor
import br.com.telvazo.otto.data.remote.models.Problem
import br.com.telvazo.otto.data.remote.services.ProblemsService

import io.reactivex.Single

object ProblemsRemoteDataSource {

    private val service: ProblemsService = ServiceGenerator.createCommonService(
        ProblemsService::class.java,
        listOf(
            ReceivedCookieInterceptor(),
            AddCookieInterceptor(),
            UnauthorisedInterceptor()
        ),
        "https://api.backend.example/api/problems/"
    )

    /**
     * There are no arguments and no caching. Each call asks the service again and returns its
     * Single directly.
     */
    fun getProblems(): Single<List<Problem>> = service.getProblems()
}
