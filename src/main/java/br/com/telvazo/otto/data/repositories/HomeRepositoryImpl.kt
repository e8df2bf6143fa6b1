package br.com.telvazo.otto.data.repositories

import br.com.telvazo.otto.data.local.PreferencesHelper
import br.com.telvazo.otto.data.remote.datasources.HomeRemoteDataSource
import br.com.telvazo.otto.data.remote.models.StatusResponse
import io.reactivex.Single

class HomeRepositoryImpl(
        private val homeDataSource: HomeRemoteDataSource
) : HomeRepository {

    override fun getStatus(): Single<StatusResponse> {
        /**
         * Expected not to be null here because the user should already be logged in
         * */
        val userId = PreferencesHelper.getInstance().getUserId()
        return homeDataSource.getStatus(userId)
    }
}
