/*
 * Declares one Retrofit GET for the service categories list, emitted once through an RxJava
 * Single.
 */
package br.com.telvazo.otto.data.remote.services

import br.com.telvazo.otto.data.remote.models.Category
import io.reactivex.Single
import retrofit2.http.GET

interface ServicesService {

    /**
     * Gets services categories
     *
     */
    @GET("getCategories")
    fun getCategories(): Single<List<Category>>

}
