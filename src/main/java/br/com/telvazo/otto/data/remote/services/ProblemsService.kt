/*
 * Declares one Retrofit GET for the problems list, emitted once through an RxJava Single.
 */
package br.com.telvazo.otto.data.remote.services

import br.com.telvazo.otto.data.remote.models.Problem
import io.reactivex.Single
import retrofit2.http.GET

interface ProblemsService {

    /**
     * Get all problems
     *
     */
    @GET("getProblems")
    fun getProblems(): Single<List<Problem>>

}
