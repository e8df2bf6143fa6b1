/*
 * Order id plus optional observation text, amount and pictures to delete.
 */
package br.com.telvazo.otto.data.remote.models

data class AddObservation (
        val order_id: String,
        val observation: String?,
        val amount: Int?,
        val delete_pictures: List<String>?
)
