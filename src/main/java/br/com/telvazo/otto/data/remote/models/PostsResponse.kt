/*
 * A post with user id, id, title and body; every field has a default.
 */
package br.com.telvazo.otto.data.remote.models

data class PostsResponse(
        var userId: Int = 0,
        var id: Int = 0,
        var title: String? = null,
        var body: String? = null
)
