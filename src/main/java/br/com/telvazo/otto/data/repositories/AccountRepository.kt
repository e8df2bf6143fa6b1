/*
 * Declares account operations as RxJava Singles: changing the password, and reading or updating
 * the employee's email and phone.
 */
package br.com.telvazo.otto.data.repositories

import br.com.telvazo.otto.data.remote.models.Employee
import io.reactivex.Single

interface AccountRepository {
    fun updatePassword(password: String, code: String?): Single<Any>
    fun getEmployee(): Single<Employee>
    fun updateEmployee(email: String, phone: String): Single<Employee>
}
