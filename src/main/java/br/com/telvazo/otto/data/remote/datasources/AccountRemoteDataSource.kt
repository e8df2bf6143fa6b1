/*
 * Exposes the account endpoints for password update, employee fetch and update, and token removal,
 * returning each service Single unchanged. The service is built once, when the object is first
 * used, on the common client, so these calls get long timeouts and cookie handling.
 */
package br.com.telvazo.otto.data.remote.datasources

import br.com.telvazo.otto.data.remote.ServiceGenerator
import br.com.telvazo.otto.data.remote.interceptors.AddCookieInterceptor
import br.com.telvazo.otto.data.remote.interceptors.ReceivedCookieInterceptor
import br.com.telvazo.otto.data.remote.interceptors.UnauthorisedInterceptor
import br.com.telvazo.otto.data.remote.models.Employee
import br.com.telvazo.otto.data.remote.services.AccountService
import io.reactivex.Single

object AccountRemoteDataSource {
    /**
     * These interceptors are appended after the generator's own cookie and logging interceptors,
     * which puts UnauthorisedInterceptor last in the chain.
     */
    private val service = ServiceGenerator.createCommonService(AccountService::class.java,
            listOf(ReceivedCookieInterceptor(),
                    AddCookieInterceptor(),
                    UnauthorisedInterceptor()),
            "https://api.backend.example/api/account/")

    fun updatePassword(password: String, code: String?): Single<Any> {
        return service.updatePassword(password, code)
    }


    fun getEmployee(): Single<Employee> {
        return service.getEmployee()
    }

    fun updateEmployee(email: String, phone: String): Single<Employee> {
        return service.updateEmployee(email, phone)
    }

    fun removeToken(): Single<Any> {
        return service.removeToken()
    }
}
