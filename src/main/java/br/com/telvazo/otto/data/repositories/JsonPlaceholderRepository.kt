/*
 * Singleton object that exposes post fetching by returning the remote data source's Single
 * directly.
 */
package br.com.telvazo.otto.data.repositories

import br.com.telvazo.otto.data.local.PreferencesHelper
import br.com.telvazo.otto.data.remote.datasources.JsonPlaceholderRemoteDataSource
import br.com.telvazo.otto.data.remote.models.PostsResponse
import io.reactivex.Single

object JsonPlaceholderRepository {

    // TODO add an interface to inject it

    private val mPreferencesHelper = PreferencesHelper.getInstance()
    /**
     * Holds the JsonPlaceholderRemoteDataSource object itself, rather than receiving it through a
     * constructor.
     */
    private val mRemoteDataSource = JsonPlaceholderRemoteDataSource

    fun getPosts(): Single<List<PostsResponse>> {
        return mRemoteDataSource.getPosts()
    }

}
