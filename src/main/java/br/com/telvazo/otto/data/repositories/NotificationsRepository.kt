/*
 * Declares fetching the notification list for a request and fetching the count of unread
 * notifications.
 */
package br.com.telvazo.otto.data.repositories

import br.com.telvazo.otto.data.remote.models.ChatResponse
import br.com.telvazo.otto.data.remote.models.NotificationsRequest
import io.reactivex.Single

interface NotificationsRepository {
    fun getNotifications(notif: NotificationsRequest): Single<List<ChatResponse>>
    fun unreadNotifications(): Single<Int>
}
