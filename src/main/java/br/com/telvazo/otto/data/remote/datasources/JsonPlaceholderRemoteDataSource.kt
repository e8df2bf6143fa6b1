package br.com.telvazo.otto.data.remote.datasources

import br.com.telvazo.otto.data.remote.ServiceGenerator
import br.com.telvazo.otto.data.remote.models.PostsResponse
import br.com.telvazo.otto.data.remote.services.JsonPlaceholderService
import io.reactivex.Single

object JsonPlaceholderRemoteDataSource {
    /**
     * Nullable, but assigned once at initialisation and never reassigned here, so the !! in
     * getPosts holds. No cookie interceptors are added.
     */
    private var mService: JsonPlaceholderService? = ServiceGenerator.createService(JsonPlaceholderService::class.java, url = "https://jsonplaceholder.typicode.com/")

    fun getPosts(): Single<List<PostsResponse>> {
        return mService!!.getPosts()
    }
}
