/*
 * Loads the list of sign-up step entries from the instructions service, which is built once on
 * first use of the object and gets the common client's long timeouts and cookie interceptors.
 */
package br.com.telvazo.otto.data.remote.datasources

import br.com.telvazo.otto.data.remote.ServiceGenerator
import br.com.telvazo.otto.data.remote.interceptors.AddCookieInterceptor
import br.com.telvazo.otto.data.remote.interceptors.ReceivedCookieInterceptor
import br.com.telvazo.otto.data.remote.interceptors.UnauthorisedInterceptor
import br.com.telvazo.otto.data.remote.models.SignUpStepResponse
import br.com.telvazo.otto.data.remote.services.InstructionsService
import io.reactivex.Single

object InstructionRemoteDatasource {
    private val service = ServiceGenerator.createCommonService(InstructionsService::class.java,
            listOf(ReceivedCookieInterceptor(),
                    AddCookieInterceptor(),
                    UnauthorisedInterceptor()),
            "https://api.backend.example/api/instructions/")

    /**
     * The service's Single is returned unchanged, and nothing is cached here.
     */
    fun getInstructions(): Single<List<SignUpStepResponse>> {
        return service.getInstructions()
    }
}
