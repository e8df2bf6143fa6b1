/*
 * Wraps the notifications endpoints behind a singleton that creates its NotificationService once,
 * with the same three interceptors as the other data sources, and forwards calls to it.
 */
package br.com.telvazo.otto.data.remote.datasources

import br.com.telvazo.otto.data.remote.ServiceGenerator
import br.com.telvazo.otto.data.remote.interceptors.AddCookieInterceptor
import br.com.telvazo.otto.data.remote.interceptors.ReceivedCookieInterceptor
import br.com.telvazo.otto.data.remote.interceptors.UnauthorisedInterceptor
import br.com.telvazo.otto.data.remote.models.ChatResponse
import br.com.telvazo.otto.data.remote.models.NotificationsRequest
import br.com.telvazo.otto.data.remote.models.UnreadNotiResponse
import br.com.telvazo.otto.data.remote.services.NotificationService

import io.reactivex.Single

object NotificationRemoteDatasource {

    private val service: NotificationService = ServiceGenerator.createCommonService(
        NotificationService::class.java,
        listOf(
            ReceivedCookieInterceptor(),
            AddCookieInterceptor(),
            UnauthorisedInterceptor()
        ),
        "https://api.backend.example/api/notifications/"
    )

    /**
     * Only page and per_page are taken from the request and sent as separate arguments. Any other
     * field of NotificationsRequest is not passed on.
     */
    fun getNotifications(notif: NotificationsRequest): Single<List<ChatResponse>> =
        service.getNotifications(notif.page, notif.per_page)

    fun unreadNotis(): Single<UnreadNotiResponse> = service.unreadNotifications()
}
