/*
 * Fulfils ProblemsRepository by forwarding the request unchanged to the problems remote data
 * source.
 */
package br.com.telvazo.otto.data.repositories

import br.com.telvazo.otto.data.remote.datasources.ProblemsRemoteDataSource

class ProblemsRepositoryImpl (
    private val problemsDataSource: ProblemsRemoteDataSource) : ProblemsRepository {
    override fun getProblems() = problemsDataSource.getProblems()

}
