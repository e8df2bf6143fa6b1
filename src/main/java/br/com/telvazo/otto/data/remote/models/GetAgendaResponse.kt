/*
 * Holds the agenda's dates and orders and maps each OrderDate status to a calendar EventDay icon.
 * Any status not listed gets the same icon as "00". For example, "21" yields the blocked-morning,
 * busy-afternoon drawable.
 */
package br.com.telvazo.otto.data.remote.models

import br.com.telvazo.otto.R
import com.applandeo.materialcalendarview.EventDay
import java.io.Serializable

/**
 * All four fields are nullable, so callers must handle a missing picture, dates or orders.
 */
data class GetAgendaResponse(
    val id: String?,
    val picture: String?,
    val dates: List<OrderDate>?,
    val orders: List<Order>?
): Serializable

// Status is two digits: the first for the morning, the second for the afternoon.
fun OrderDate.toEventDay() = EventDay(calendar, when (status) {
    "00" -> R.drawable.ic_blk_day
    "01" -> R.drawable.ic_busy_afternoon
    "02" -> R.drawable.ic_blk_afternoon
    "10" -> R.drawable.ic_busy_morning
    "11" -> R.drawable.ic_busy_day
    "12" -> R.drawable.ic_busy_morning_blk_afternoon
    "20" -> R.drawable.ic_blk_morning
    "21" -> R.drawable.ic_blk_morning_busy_afternoon
    else -> R.drawable.ic_blk_day
})
