/*
 * Declares one Retrofit GET that fetches the instructions as a list of SignUpStepResponse, emitted
 * once as a Single.
 */
package br.com.telvazo.otto.data.remote.services

import br.com.telvazo.otto.data.remote.models.SignUpStepResponse
import io.reactivex.Single
import retrofit2.http.GET

interface InstructionsService {

    /**
     * Gets instructions
     */
    @GET("getInstructions")
    fun getInstructions(): Single<List<SignUpStepResponse>>

}
