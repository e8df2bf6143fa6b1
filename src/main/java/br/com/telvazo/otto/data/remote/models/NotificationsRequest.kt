/*
 * Page number and page size for requesting notifications one page at a time.
 */
package br.com.telvazo.otto.data.remote.models

data class NotificationsRequest(
    val page: Int,
    val per_page: Int
)
