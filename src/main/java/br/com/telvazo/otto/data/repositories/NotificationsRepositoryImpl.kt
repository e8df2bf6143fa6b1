/*
 * Forwards notification calls to NotificationRemoteDatasource.
 */
package br.com.telvazo.otto.data.repositories

import br.com.telvazo.otto.data.remote.datasources.NotificationRemoteDatasource
import br.com.telvazo.otto.data.remote.models.ChatResponse
import br.com.telvazo.otto.data.remote.models.NotificationsRequest
import io.reactivex.Single

class NotificationsRepositoryImpl(
        private val remoteDataSource: NotificationRemoteDatasource
) : NotificationsRepository {

    override fun getNotifications(notif: NotificationsRequest): Single<List<ChatResponse>> {
        return remoteDataSource.getNotifications(notif)
    }

    override fun unreadNotifications(): Single<Int> {
        // The unread count arrives wrapped in a response object, and map keeps only its total. An
        // error from the data source skips the map and reaches the caller unchanged.
        return remoteDataSource.unreadNotis().map {
            it.total
        }
    }
}
