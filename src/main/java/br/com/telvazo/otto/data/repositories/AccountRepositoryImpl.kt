/*
 * Implements AccountRepository by forwarding every call unchanged to AccountRemoteDataSource, so
 * whatever value or error the data source's Single emits reaches the caller as is. No caching or
 * local state is kept.
 */
package br.com.telvazo.otto.data.repositories

import br.com.telvazo.otto.data.remote.datasources.AccountRemoteDataSource
import br.com.telvazo.otto.data.remote.models.Employee
import io.reactivex.Single

class AccountRepositoryImpl(
        private val remoteDataSource: AccountRemoteDataSource
) : AccountRepository {

    override fun getEmployee(): Single<Employee> = remoteDataSource.getEmployee()

    override fun updateEmployee(email: String, phone: String): Single<Employee> =
            remoteDataSource.updateEmployee(email, phone)

    override fun updatePassword(password: String, code: String?): Single<Any> =
            remoteDataSource.updatePassword(password, code)
}
