/*
 * Declares Retrofit calls for paged notifications and for the unread summary, each emitting once
 * as a Single.
 */
package br.com.telvazo.otto.data.remote.services

import br.com.telvazo.otto.data.remote.models.ChatResponse
import br.com.telvazo.otto.data.remote.models.UnreadNotiResponse
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Query

interface NotificationService {

    /**
     * The page and per_page values go out as query parameters, and the items decode as
     * ChatResponse.
     */
    @GET("getNotifications")
    fun getNotifications(@Query("page") page: Int,
                         @Query("per_page") per_page: Int): Single<List<ChatResponse>>

    @GET("unreadNotifications")
    fun unreadNotifications(): Single<UnreadNotiResponse>

}
