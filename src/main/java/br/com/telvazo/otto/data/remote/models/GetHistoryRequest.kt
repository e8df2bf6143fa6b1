/*
 * Carries a month and year pair; neither value is range-checked here.
 */
package br.com.telvazo.otto.data.remote.models

class GetHistoryRequest(
    val month: Int,
    val year: Int
)
