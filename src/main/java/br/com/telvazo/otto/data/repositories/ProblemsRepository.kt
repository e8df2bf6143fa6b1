/*
 * Contract for fetching the problem list as one Single.
 */
package br.com.telvazo.otto.data.repositories

import br.com.telvazo.otto.data.remote.models.Problem

import io.reactivex.Single

interface ProblemsRepository {
    fun getProblems(): Single<List<Problem>>
}
