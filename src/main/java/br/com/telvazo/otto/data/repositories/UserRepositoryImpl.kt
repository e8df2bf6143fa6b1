/*
 * Reads the user id and picture from the PreferencesHelper singleton and logs out through the
 * account remote source.
 */
package br.com.telvazo.otto.data.repositories

import br.com.telvazo.otto.data.local.PreferencesHelper
import br.com.telvazo.otto.data.remote.datasources.AccountRemoteDataSource
import br.com.telvazo.otto.data.remote.datasources.EmployeeRemoteDataSource

class UserRepositoryImpl(
        private val employeeDataSource: EmployeeRemoteDataSource,
        private val accountRemoteDataSource: AccountRemoteDataSource): UserRepository {

    override fun getUserId(): String = PreferencesHelper.getInstance().userId

    override fun getUserPicture(): String = PreferencesHelper.getInstance().userPic

    /**
     * Preferences are cleared only after removeToken succeeds. On error they stay as they are, and
     * the error reaches the subscriber.
     */
    override fun logout() = accountRemoteDataSource.removeToken().doAfterSuccess {
        PreferencesHelper.getInstance().clearSharedPref()
    }
}
