/*
 * Groups order id, optional client name, multipart signature and a done flag.
 */
package br.com.telvazo.otto.data.remote.models

import okhttp3.MultipartBody

class FinishOrderRequest(
    val orderId: String,
    val clientName: String?,
    val signature: MultipartBody.Part,
    val isServiceDone: Boolean
)
