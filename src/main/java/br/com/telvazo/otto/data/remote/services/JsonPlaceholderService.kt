/*
 * Declares one Retrofit GET to the relative path posts, emitting the decoded list once.
 */
package br.com.telvazo.otto.data.remote.services

import br.com.telvazo.otto.data.remote.models.PostsResponse
import io.reactivex.Single
import retrofit2.http.GET

interface JsonPlaceholderService {

    /**
     * Get all posts
     */
    @GET("posts")
    fun getPosts(): Single<List<PostsResponse>>
}
